/*
 * Runs a countdown screen with a circular progress bar, a ringing alarm and a mode that hides the
 * countdown to the background. onCreate picks one of three starts from the launch intent:
 * play_alarm shows just the time-is-up dialog, resume rebuilds the remaining seconds from the
 * tDuration, past and hideTime preferences and restarts counting, and otherwise the duration extra
 * is shown. MyTimer decrements the shared duration field each second on the UI thread while an
 * ObjectAnimator drains the bar, and at zero calls alertTimeIsUp, whose Alarm task rings and
 * vibrates until the dialog closes. Hiding saves those preferences, posts a notification that
 * reopens with resume, and schedules AlarmReceiver through AlarmManager for the remaining time.
 */
package ir.jalvetia.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.HoloCircularProgressBar.HoloCircularProgressBar;
import com.showcase.ShowcaseView;

import ir.jalvetia.Globals;
import ir.jalvetia.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class Chronometer extends Activity{
	
	static final String TAG = Chronometer.class.getSimpleName();	
	View start,pause,reset,alarm,disableAlarm;	
	ObjectAnimator mProgressBarAnimator;	
	TextView tvTimer,setTimerText;
	HoloCircularProgressBar mHoloCircularProgressBar;	
	/**
	 * duration is the remaining seconds that MyTimer counts down, and tDuration is the total
	 * seconds that stop and reset return to.
	 */
	int duration,tDuration;
	String title;
	MySharedPreferences sp;
	AlarmManager alarmManager;
	PendingIntent pendingIntent;
	NotificationManager notificationManager;
	/**
	 * Fraction of the bar still filled, 1 meaning full; pause saves it and the animation cancel
	 * listener puts it back.
	 */
	float currentProgress = 0;
	/**
	 * Cleared by the alarm button; Alarm still vibrates on each tick but plays the ringtone only
	 * while this is true.
	 */
	boolean playAlarm = true;
	Alarm mAlarm = null;
	MyTimer mTimer = null;
	int timerTextSizeLarge,timerTextSizeMedium;
	/**
	 * Used on n/100 so that the last two characters form a zero-padded number, for example 7 gives
	 * .07 and 45 gives .45.
	 */
	DecimalFormat numberFormat = new DecimalFormat("#.00");
	Random rand = new Random();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_acivity);
		
		sp = new MySharedPreferences(this);		
		alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		// The same receiver intent with request code 0 is used for setting the alarm on hide and
		// for cancelling it on resume and stop, so cancel removes the alarm that hide set.
		pendingIntent = PendingIntent.getBroadcast(this,0,new Intent(this,AlarmReceiver.class),0);
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		
		// first show tutorial
		new ShowcaseView.Builder(this,true, 0, 1)
	    .setContentTitle(R.string.chronometer_title)
	    .setContentText(R.string.chronometer_text)
	    .setButtonText(R.string.cont)
	    .singleShot(40L)
	    .build();		
		
		Intent intent = getIntent();
		title = intent.hasExtra("recipe_name") ? intent.getStringExtra("recipe_name") : "";
		boolean resume = intent.hasExtra("resume");
		if(intent.hasExtra("play_alarm")){			
			// started by the alarm: only show the "time is up" dialog
			notificationManager.cancel(Globals.ALARM_Notification_ID); // clear notif
			RelativeLayout mainContainer = (RelativeLayout)findViewById(R.id.main_container);
			mainContainer.setBackgroundColor(getResources().getColor(R.color.transparent));
			// Removing the views leaves only the transparent background behind the dialog, and the
			// button and text fields stay null on this path.
			mainContainer.removeAllViews();			
			// The total saved by the hide action lets the dialog report the full time; passing
			// exit true finishes the activity when the dialog closes.
			tDuration = sp.sharedPreferences.getInt("tDuration",0);
			alertTimeIsUp(true);
		}
		else{
			
			if(resume){				
				// Counting goes on in the foreground now, so the pending wake-up alarm is dropped.
				alarmManager.cancel(pendingIntent);
				tDuration = sp.sharedPreferences.getInt("tDuration",0);
				// time spent while the chronometer was hidden
				long hiddenMillis = System.currentTimeMillis() - sp.sharedPreferences.getLong("hideTime", 0);
				int past = sp.sharedPreferences.getInt("past", 0);
				// Example: past 100 s and hidden for 250000 ms give (250000 + 100000) / 1000 = 350
				// elapsed seconds, so with a 600 s total the next line leaves 250.
				duration = (int)((hiddenMillis + past * 1000)/1000) ; // in seconds  
				// If the activity stayed hidden longer than the total, this goes to zero or below
				// and the first MyTimer tick treats the countdown as finished.
				duration = tDuration - duration;				
			}
			else{
				// Without a duration extra both stay 0, which makes currentProgress 1 below.
				if(intent.hasExtra("duration")){
					duration = intent.getIntExtra("duration",0);
					tDuration = intent.getIntExtra("duration",0);
				}
			}
			
			// Sizes are in sp; updateTimer uses the large one for the mm:ss form and the medium
			// one when hours make the text longer.
			int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			switch (screenSize) {
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				timerTextSizeMedium = 40;
				timerTextSizeLarge = 55;
				break;
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				timerTextSizeMedium = 60;
				timerTextSizeLarge = 70;
				break;
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				timerTextSizeMedium = 70;
				timerTextSizeLarge = 83;
				break;
			default:
				timerTextSizeMedium = 60;
				timerTextSizeLarge = 70;			
			}
						
			start = findViewById(R.id.start);			
			pause = findViewById(R.id.pause);
			reset = findViewById(R.id.reset);
			alarm = findViewById(R.id.alarm);
			disableAlarm = findViewById(R.id.alarm_disabled);
			tvTimer = (TextView)findViewById(R.id.timer);
			setTimerText = (TextView)findViewById(R.id.set_timer_text);
			
			// updateTimer needs tvTimer and the text sizes, so it runs only after both are set.
			updateTimer(); // set text			
					
			mHoloCircularProgressBar = (HoloCircularProgressBar)findViewById(R.id.holoCircularProgressBar);
			mHoloCircularProgressBar.setProgressColor(getResources().getColor(R.color.green));
			mHoloCircularProgressBar.setProgressBackgroundColor(getResources().getColor(R.color.gray));	
			
			start.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {					
					// A fresh MyTimer on every start, since a TimerTask can be scheduled only
					// once; the next start picks up the remaining duration.
					mTimer = new MyTimer();
					mTimer.start();
					// Starting also opens the same hide, stop and cancel dialog that Back shows.
					setTimerAction();
				}
			});
			
			pause.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Pausing keeps duration and currentProgress, so a later start continues from
					// there.
					if(mTimer != null)
						mTimer.pause();		
				}
			});
			
			reset.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mTimer != null)
						mTimer.stop();
					
				}
			});
			
			alarm.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alarm.setVisibility(View.GONE);
					disableAlarm.setVisibility(View.VISIBLE);
					playAlarm = false;
					if(mAlarm != null)
						mAlarm.stop();
				}
			});	
			
			disableAlarm.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					disableAlarm.setVisibility(View.GONE);
					alarm.setVisibility(View.VISIBLE);
					playAlarm = true;
				}
			});
			
			findViewById(R.id.set_timer).setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					if(mTimer != null)
						mTimer.pause();
					// Request code 100 is the one onActivityResult checks for.
					Intent i = new Intent(Chronometer.this,TimePeriodPicker.class); 
					startActivityForResult(i, 100);	
				}
			});	
			
			// Example: 45 of 60 seconds left gives 0.75; a zero total counts as full so no
			// division by zero happens.
			currentProgress = (tDuration != 0) ? (float) duration / tDuration : 1;
						
			if(resume){
				mHoloCircularProgressBar.setProgress(currentProgress);
				mHoloCircularProgressBar.setMarkerProgress(currentProgress);
				mTimer = new MyTimer();
				// Counting restarts at once from the restored duration.
				mTimer.start(); // run this after all init
			} else{
				// fill the clock animated
				animate(mHoloCircularProgressBar, null, currentProgress, 1500);
				mHoloCircularProgressBar.setMarkerProgress(currentProgress);
			}
			
			// Start background animation
			BackGroundAnimation backGroundAnimation = new BackGroundAnimation();
			backGroundAnimation.start();			
		}
		
			
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		if(resultCode == RESULT_OK){ // RESULT_OK = -1
			if (requestCode == 100) {
				tDuration = 0;
				// Example: 1 h, 2 min and 5 s give 3600 + 120 + 5 = 3725 seconds.
				tDuration += data.getIntExtra("hours",0) * 60 * 60;
				tDuration += data.getIntExtra("minutes",0) * 60;
				tDuration += data.getIntExtra("seconds",0);
				
				// A timer that exists is stopped, which refills the bar and copies tDuration into
				// duration; otherwise the same reset is done here by hand.
				if(mTimer != null)
					mTimer.stop();
				else{
					// timer not started yet
					animate(mHoloCircularProgressBar, null, 1, 1000);
					mHoloCircularProgressBar.setMarkerProgress(1);
					duration = tDuration;
					updateTimer();
				}
				
				// set time_picker text
				
				int seconds = tDuration; // holds total in tolal seconds
				int hours = seconds / 3600; // how many hours
                seconds = seconds -  (hours * 3600);				
				int minutes = (seconds) / 60;
                seconds = seconds -  (minutes * 60);
                
                // Unlike updateTimer, zero parts show as -- here; taking the last two characters
                // leaves -- as it is and turns .07 into 07.
                String hoursStr = "--",minutesStr = "--",secondsStr = "--";
                if(hours > 0){
                	hoursStr = numberFormat.format(hours / 100.0);
                }

                if(minutes > 0){
                	minutesStr = numberFormat.format(minutes / 100.0);                
                }

                if(seconds > 0){
                	secondsStr = numberFormat.format(seconds / 100.0);
                }
                                    
                // Example: 3725 seconds shows 01:02:05.
                setTimerText.setText(String.format("%s:%s:%s",hoursStr.substring(hoursStr.length() - 2),minutesStr.substring(minutesStr.length() - 2),secondsStr.substring(secondsStr.length() - 2)));
			}
		}			
	}

	/**
	 * Shows duration as mm:ss, or as hh:mm:ss at a smaller size once hours are nonzero. Example:
	 * 125 s splits into 0 h, 2 min and 5 s and shows 02:05 at the large size.
	 */
	private void updateTimer(){
		int seconds = duration; // holds total in tolal seconds
        int hours = seconds / 3600; // how many hours
        seconds = seconds -  (hours * 3600);
        
        int minutes = (seconds) / 60;
        seconds = seconds -  (minutes * 60);
        
        // Zero parts keep 00; nonzero ones go through numberFormat and only their last two
        // characters are kept.
        String hoursStr = "00",minutesStr = "00",secondsStr = "00";
        if(hours > 0){
        	hoursStr = numberFormat.format(hours / 100.0);
        }

        if(minutes > 0){
        	minutesStr = numberFormat.format(minutes / 100.0);                
        }

        if(seconds > 0){
        	secondsStr = numberFormat.format(seconds / 100.0);
        }
        
        if(hours > 0){ // show hours
        	tvTimer.setText(String.format("%s:%s:%s",hoursStr.substring(hoursStr.length() - 2),minutesStr.substring(minutesStr.length() - 2),secondsStr.substring(secondsStr.length() - 2)));
        	tvTimer.setTextSize(TypedValue.COMPLEX_UNIT_SP, timerTextSizeMedium);
        }
        else{
	        tvTimer.setText(String.format("%s:%s",minutesStr.substring(minutesStr.length() - 2),secondsStr.substring(secondsStr.length() - 2)));
	        tvTimer.setTextSize(TypedValue.COMPLEX_UNIT_SP, timerTextSizeLarge);
        }
        
	}
	
	
	/**
	 * Animates the bar's progress property to the target value over duration milliseconds and
	 * copies each animated value into setProgress; the marker jumps to the target at once.
	 */
	private void animate(final HoloCircularProgressBar progressBar, final Animator.AnimatorListener listener,
	        final float progress, final int duration) {
		
	    mProgressBarAnimator = ObjectAnimator.ofFloat(progressBar, "progress", progress);
	    mProgressBarAnimator.setDuration(duration);
	    
	    if(listener != null)
	    	mProgressBarAnimator.addListener(listener);
	    
	    mProgressBarAnimator.reverse();
	    
	    mProgressBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	        @Override
	        public void onAnimationUpdate(ValueAnimator animation) {
	            progressBar.setProgress((Float) animation.getAnimatedValue());
	        }
	    });
	    progressBar.setMarkerProgress(progress);
	    mProgressBarAnimator.start();
	}

	
	/**
	 * Shows the time-is-up dialog and starts a new Alarm, stopping any earlier one first; closing
	 * the dialog stops the alarm and, when exit is true, finishes the activity.
	 */
	public void alertTimeIsUp(final boolean exit){
		Window wind = getWindow();    
		// These window flags let the activity appear over the lock screen and turn the screen on
		// when AlarmReceiver starts it.
		wind.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		wind.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	    
		final Dialog dialog = new Dialog(Chronometer.this);
		
		if(mAlarm != null)
			mAlarm.stop();
		
		mAlarm = new Alarm();
		mAlarm.start(); // we run this here and stop it by mAlarm.stop() in dialog onclick listener		
		
		// ScreenWidth is read from preferences as text; a non-numeric value makes parseInt throw
		// NumberFormatException.
		int width = Integer.parseInt(sp.getFromPreferences("ScreenWidth")) - 40; 
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.alert_time_is_up);
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dialog.findViewById(R.id.container).getLayoutParams();
			 params.width = width;
		
		// The message gets the recipe title and the total tDuration formatted by Tools.formatTime,
		// not the remaining time.
		String alertText = String.format(getString(R.string.time_is_up_message),title,Tools.formatTime(Chronometer.this,tDuration));
	
		((TextView)dialog.findViewById(R.id.alert_content)).setText(alertText);
			
		Animation fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_out);
		dialog.findViewById(R.id.clock).startAnimation(fadeInAnimation);
		
		dialog.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.dismiss();	
				mAlarm.stop();
				if(exit)
					Chronometer.this.finish();				
			}
		});
		
		// Because the dialog cannot be cancelled, only the close button dismisses it, and that
		// button also stops the ringing.
		dialog.setCancelable(false);
		dialog.show();			
	}
	
	/**
	 * Posts an auto-cancel notification under Globals.ALARM_Notification_ID whose tap reopens this
	 * activity with resume; the play_alarm start cancels that same ID.
	 */
	private void createNotification(){
				
        Intent notificationIntent = new Intent(this, Chronometer.class);// UI is launched if notification clicked        
        notificationIntent.putExtra("resume",true);        
        // FLAG_CANCEL_CURRENT makes sure the most recent pending intent is stored
        PendingIntent contentIntent = PendingIntent.getActivity(this,Globals.ALARM_Notification_ID,notificationIntent,PendingIntent.FLAG_CANCEL_CURRENT);
        
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentIntent(contentIntent).setSmallIcon(R.drawable.ic_launcher)
        		.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),R.drawable.ic_launcher))
        		.setTicker(getString(R.string.alarm_activated))
        		.setWhen(System.currentTimeMillis())
        		.setAutoCancel(true)
        		.setContentTitle(getString(R.string.open_chronometer))
        		.setContentText(!title.equals("") ? title : getString(R.string.chronometer_alarm_activated));    
        Notification notification = builder.build();
        
        notificationManager.notify(Globals.ALARM_Notification_ID, notification);			
	}
	
	@Override
	public void onBackPressed() {		
		// Back opens the hide, stop and cancel dialog instead of closing; that dialog's hide and
		// stop buttons then call the superclass to leave.
		setTimerAction();		
	}
	
	/**
	 * Full-screen dialog whose three buttons slide in: hide keeps the countdown going in the
	 * background, stop leaves with the alarm cancelled, and cancel slides the buttons out and
	 * closes the dialog.
	 */
	private void setTimerAction(){
		final Dialog dialog = new Dialog(Chronometer.this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		
		Animation lslide_in = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.left_slide_in);
		final Animation lslide_out = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.left_slide_out);
		Animation rslide_in = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.right_slide_in);
		final Animation rslide_out = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.right_slide_out);
		// The dialog is dismissed when rslide_out ends, and only the stop button uses that
		// animation, so cancel closes the dialog after the buttons have slid out.
		rslide_out.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) { }
			
			@Override
			public void onAnimationRepeat(Animation animation) { }
			
			@Override
			public void onAnimationEnd(Animation animation) {
				dialog.dismiss();
			}
		});
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_200)));
		dialog.setContentView(R.layout.dialog_cancel_hide_alarm);
		
		final View hide = dialog.findViewById(R.id.hide);
		final View stop = dialog.findViewById(R.id.stop);
		final View cancel = dialog.findViewById(R.id.cancel);
		
		hide.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.dismiss();				
				// These values feed the resume path in onCreate: past is the seconds already
				// counted and hideTime the wall-clock time of hiding. Example: total 600 and
				// remaining 450 store past 150.
				sp.editor.putInt("tDuration", tDuration);
				sp.editor.putInt("past", tDuration - duration);
				sp.editor.putLong("hideTime", System.currentTimeMillis());				
				// The values are committed before the activity closes so that the resume start can
				// read them.
				sp.editor.commit();
				createNotification();
				// ELAPSED_REALTIME_WAKEUP wakes the device up when the remaining time has elapsed
				alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime() + duration * 1000 , pendingIntent);	
				// Calling the superclass skips this class's onBackPressed, which would open the
				// dialog again.
				Chronometer.super.onBackPressed();
			}
		});
		
		stop.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Drops any wake-up alarm that an earlier hide scheduled before the activity
				// closes.
				alarmManager.cancel(pendingIntent);
				dialog.dismiss();	
				Chronometer.super.onBackPressed();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				hide.startAnimation(lslide_out);
				stop.startAnimation(rslide_out);
				cancel.startAnimation(lslide_out);				
			}
		});
		
		dialog.setCancelable(false);
		dialog.show();
		hide.startAnimation(lslide_in);
		stop.startAnimation(rslide_in);
		cancel.startAnimation(lslide_in);
	}

	@Override
	protected void onDestroy() {
		// Both repeating timers are cancelled so their tasks stop posting work to this activity
		// once it is gone.
		if(mTimer != null)
			mTimer.stop();
		if(mAlarm != null)
			mAlarm.stop();
		
		super.onDestroy();
	}
	
	/**
	 * Adds 12 clock icons of random size, then every 500 ms starts a looping slider animation on
	 * one not yet started, with a random duration of 15 to 34 seconds; once all 12 are running the
	 * timer cancels itself.
	 */
	private class BackGroundAnimation extends TimerTask{
		
		Timer timer;
		List<View> views = new ArrayList<View>();
		/**
		 * The lookup runs when the object is built, so it depends on onCreate having set the
		 * content view first.
		 */
		LinearLayout container = (LinearLayout)findViewById(R.id.back_items_container);
		
		public BackGroundAnimation() {				
		}
		
		public void start(){
			timer = new Timer();			
			for(int i = 0 ; i < 12 ; i++ ){
				int size;
				ImageView iv = new ImageView(Chronometer.this);
				iv.setImageResource(R.drawable.icon_clock);
				// Sizes run from 30 to 159 pixels, and the same number is passed to setAlpha, so
				// larger icons are drawn more opaque.
				size = rand.nextInt(130) + 30;
				iv.setLayoutParams(new LinearLayout.LayoutParams(size,size));
				iv.setAlpha(size);
				// The ids are the loop index, 0 to 11, so run can find each view again inside the
				// container.
				iv.setId(i);				
				container.addView(iv);
				views.add(iv);
			}
			timer.scheduleAtFixedRate(this, 0, 500);
		}
		
		@Override
		public void run() {
			Chronometer.this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try{
						
						// Once every view has been taken the timer stops; the animations that were
						// started keep looping through their listeners.
						if(views.isEmpty()){							
							if(timer != null){
								timer.cancel();
								timer.purge();
								timer = null;
							}
						}
						else{
							int random = rand.nextInt(views.size());
							final View v = views.get(random);
							// Removing the picked view means each icon starts once, so all 12 are
							// running after about six seconds.
							views.remove(random);
														
							final Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slider);
							int ran_dur = (rand.nextInt(20) + 15) * 1000;
							myAnim.setDuration(ran_dur);
							container.findViewById(v.getId()).startAnimation(myAnim);
						
							// restart the animation whenever it ends
							myAnim.setAnimationListener(new Animation.AnimationListener() {
								
								@Override
								public void onAnimationStart(Animation animation) { }
								
								@Override
								public void onAnimationRepeat(Animation animation) { }
								
								@Override
								public void onAnimationEnd(Animation animation) {						
									// Restarting the animation when it ends keeps each icon moving
									// for the life of the activity.
									container.findViewById(v.getId()).startAnimation(myAnim);							
								}
								
							});
						}
					}catch (Exception e) {
						Log.e(TAG, "----"+e.getMessage());					
					}

				}
			});			
		
		}		
		
	}
	
	/**
	 * Repeating task started by alertTimeIsUp; on each tick, every 2.5 seconds, it rings and
	 * vibrates on the UI thread until stop cancels its timer.
	 */
	private class Alarm extends TimerTask{
		private Timer timer;
		private Ringtone ringtone;
		
		public Alarm(){}
		
		public void start(){
			timer = new Timer();
			timer.scheduleAtFixedRate(this, 0, 2500L);
			Uri uri = Uri.parse("android.resource://ir.jalvetia/raw/alarm");
			ringtone = RingtoneManager.getRingtone(getApplicationContext(), uri);
			
			Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			ringtone = RingtoneManager.getRingtone(getApplicationContext(), defaultRingtoneUri);
			
		}
		
		public void stop(){
			// After the first call the timer is null, so further calls do nothing.
			if(timer != null){
				timer.cancel();
				timer.purge();
				timer = null;				
			}
		}
		
		@Override
		public void run() {
			Chronometer.this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try{				
				        	if(playAlarm){ // if alarm button not clicked                
				                ringtone.play();
				            }
				            // Vibration happens on every tick whether or not playAlarm is set.
				            Tools.vibrate(Chronometer.this, 100, false);
						
					}catch (Exception e) {
						Log.e(TAG, "----"+e.getMessage());					
					}

				}
			});
			
			
		}
	}
	
	
	/**
	 * Countdown task: each one-second tick on the UI thread decrements duration and redraws the
	 * text, while start also runs the bar animation down to empty over the same remaining time.
	 */
	private class MyTimer extends TimerTask{
		
		private Timer timer;
		
		public MyTimer(){			
		}
		
		public void start(){
						
			// A dialog alarm that is still ringing is stopped before counting starts again.
			if(mAlarm != null)
				mAlarm.stop();
			
			timer = new Timer();
			// With a zero delay the first tick runs at once, so the first second is taken off
			// straight away.
			timer.scheduleAtFixedRate(this, 0, 1000);// 1 sec
			
			// The bar drains to 0 over the remaining time; for example, 90 seconds left gives a
			// 90000 ms animation.
			animate(mHoloCircularProgressBar, new Animator.AnimatorListener() {					
				@Override
				public void onAnimationStart(Animator animation) { }					
				@Override
				public void onAnimationRepeat(Animator animation) { }					
				@Override
				public void onAnimationEnd(Animator animation) {
					// When the bar empties, or a cancel ends the animation, the start button
					// replaces pause.
					pause.setVisibility(View.GONE);
					start.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {			 		
					animation.end(); // this goes to onAnimationEnd
					
					// end() finishes the animation and can move the bar, so the value saved by
					// pause is put back.
					mHoloCircularProgressBar.setProgress(currentProgress);
				}
			},0, duration * 1000 /** mills!*/);
			mHoloCircularProgressBar.setMarkerProgress(0);
			updateTimer();			
			
			start.setVisibility(View.GONE);
			pause.setVisibility(View.VISIBLE);
			
		}
		
		/**
		 * Stops the ticks and freezes the bar; duration keeps the remaining seconds, so a new
		 * MyTimer can continue from them.
		 */
		public void pause(){
			if(timer != null){
				timer.cancel();
				timer.purge();
				timer = null;
			}
			
			// Progress is read before cancel, because the cancel listener restores the bar to this
			// value.
			currentProgress = mHoloCircularProgressBar.getProgress(); 
			mProgressBarAnimator.cancel();

			pause.setVisibility(View.GONE);
			start.setVisibility(View.VISIBLE);	
		}
		
		public void stop(){					
			pause(); // stop current animation and timer			
			
			if(mProgressBarAnimator != null)
				mProgressBarAnimator.cancel();
		
			// The bar refills to full over one second, and the countdown stays idle until start is
			// pressed.
			animate(mHoloCircularProgressBar, null, 1,1000);
			mHoloCircularProgressBar.setMarkerProgress(1);
			duration = tDuration;
			updateTimer();			
		}
		
		
		@Override
		public void run() {			
			Chronometer.this.runOnUiThread(new Runnable() {			
				@Override
				public void run() {
					try{		
							// Ticks run on the UI thread, so duration and the views are changed
							// only there.
							if(duration > 0){
								duration--;
								updateTimer();
							}else{
								// Cancelling here stops this branch from running again the next
								// second, so the alarm starts once; exit false keeps the activity
								// open after the dialog closes.
								timer.cancel();
								timer.purge();
								timer = null;
								
								alertTimeIsUp(false);
								
							}
					}catch (Exception e) {
						Log.e(TAG, "----"+e.getMessage());					
					}
				}
			});				
		}
	}
}
