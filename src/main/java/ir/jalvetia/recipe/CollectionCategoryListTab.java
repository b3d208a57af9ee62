/*
 * Shows the user's recipe collections from the local database owned by the host activity, and lets
 * the user add, rename and archive them through dialogs. onResume rebuilds the list from the
 * database, then checkCollections hides the progress view and shows the sync button only when the
 * database reports unsynced changes. Tapping sync either uploads every collection that has recipes
 * or, when the local list is empty, downloads the server's collections and saves them locally.
 * Both sync paths end in checkCollections, which clears the busy flag. Requests are queued under
 * the "CollectionCategory" tag and cancelled in onDestroy.
 */
package ir.jalvetia.recipe;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ir.jalvetia.R;
import ir.jalvetia.network.AppController;
import ir.jalvetia.network.CustomRequest;
import ir.jalvetia.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionCategoryListTab extends Fragment {
  View rootView;
  LayoutInflater inflater;

  ListView listView;
  View progress;
  View sync;

  CollectionListAdapter collectionAdapter;
  /**
   * This list object is handed to the adapter, so adding or removing entries here and then calling
   * notifyDataSetChanged changes the rows on screen. Entries built in addCollection carry the keys
   * id, coll_name, coll_image and recipe_count, and the adapter reads id, coll_name and
   * recipe_count.
   */
  List<Map<String, String>> collectionItems;

  FavoriteRecipes favoriteRecipes;

  /**
   * Set to true when a sync request starts and cleared by checkCollections. syncCollections
   * ignores taps while it is true.
   */
  boolean isLoading = false;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.my_collections, container, false);

    listView = (ListView) rootView.findViewById(android.R.id.list);
    progress = rootView.findViewById(R.id.progress);
    sync = rootView.findViewById(R.id.sync);

    rootView.findViewById(R.id.add_new_collection).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        addCollection();
      }
    });

    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // Requires the host activity to be a FavoriteRecipes, or the cast throws. Its db, cd and sp
    // members back every database, connectivity and preference call here, and onResume depends on
    // this field already being set.
    favoriteRecipes = (FavoriteRecipes) getActivity();

    sync.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        syncCollections();
      }
    });
  }

  @Override
  public void onResume() {

    //Load collections
    loadCollections();
    // Each resume builds a new adapter from fresh database rows, so changes made elsewhere are
    // picked up when the user returns. The sync button state is then recomputed.
    checkCollections();

    super.onResume();
  }

  private void loadCollections() {
    collectionItems = favoriteRecipes.db.getCollections();

    collectionAdapter = new CollectionListAdapter(collectionItems);
    listView.setAdapter(collectionAdapter);
  }

  private void checkCollections() {
    // Acts as the shared cleanup step after a sync attempt finishes or is abandoned. It re-enables
    // sync taps and hides the spinner before reading the synced flag.
    isLoading = false;
    progress.setVisibility(View.GONE);

    //Check collections sync
    if(favoriteRecipes.db.isCollectionsSynced()){
      sync.setVisibility(View.GONE);
    }
    else{
      sync.setVisibility(View.VISIBLE);
    }
  }

  private void syncCollections() {
    //Sync collection
    if (!isLoading) {

      //Check connection
      if (favoriteRecipes.cd.isConnectingToInternet()) {
        progress.setVisibility(View.VISIBLE);
        sync.setVisibility(View.GONE);
        isLoading = true;

        // An empty local list has nothing to upload, so the server's copy is pulled instead.
        if (collectionItems.size() == 0) {
          getCollectionsFromServer();
        } else {

          //Get Collections
          JSONArray collectionArray = new JSONArray();
          try {

            for (Map<String, String> item : collectionItems) {
              JSONObject collection = new JSONObject();
              // The id string must parse as an int, or a NumberFormatException escapes this
              // method.
              ArrayList<Integer> recipeIds = favoriteRecipes.db.getCollectionRecipeIds(Integer.parseInt(item.get("id")));

              // Collections with no recipes are left out of the upload. For example, collections A
              // with recipes [3,7] and B with none give
              // [{"coll_name":A,"coll_image":...,"recipe_ids":[3,7]}].
              if (recipeIds.size() != 0) {
                collection.put("coll_name", item.get("coll_name"));
                collection.put("coll_image", item.get("coll_image"));
                collection.put("recipe_ids", new JSONArray(recipeIds));
                collectionArray.put(collection);
              }
            }

          } catch (JSONException e) {
            e.printStackTrace();
          }

          // Every collection was empty, so no request is sent. checkCollections is called to undo
          // the loading state set above.
          if (collectionArray.length() == 0) {

            Tools.makeToast(getActivity(), getString(R.string.collections_are_empty), Toast.LENGTH_SHORT, 0);
            checkCollections();
          } else {
            //Send request to sync recipe collections

            Map<String, String> params = new HashMap<>();
            // The whole array goes to the server as one JSON string in a single form parameter.
            params.put("collection", collectionArray.toString());
            params.put("type", "recipe");

            CustomRequest request = new CustomRequest(getActivity(), "sync_recipes_collection", params,
            new CustomRequest.ResponseAction() {
              @Override
              public void onResponseAction(JSONObject data) {

                try {
                  if (data.getBoolean("status")) {

                    // Archived rows are purged and the synced flag is set only after the server
                    // confirms. A failed response leaves both as they were for the next attempt.
                    favoriteRecipes.db.deleteArchivedCollections();
                    favoriteRecipes.db.setCollectionsSynced();
                    Tools.makeToast(getActivity(), getString(R.string.synced), Toast.LENGTH_SHORT, 1);
                  }
                  else {
                    Tools.makeToast(getActivity(), getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
                  }
                } catch (JSONException e) {
                  Log.e("Response Error _ " + getActivity().getClass().getSimpleName(), "----" + e.getMessage());
                }

                // Runs after success, a false status and a parse error alike, so the spinner is
                // hidden and the sync button is re-evaluated in each case.
                checkCollections();
              }
            });

            AppController.getInstance().addToRequestQueue(request, "CollectionCategory");
          }
        }
      }
      else {
        Tools.makeToast(getActivity(), getString(R.string.connection_error), Toast.LENGTH_SHORT, -1);
        // The progress view was never shown on this path, so only the flag needs resetting.
        isLoading = false;
      }
    }
  }

  private void getCollectionsFromServer() {

    Map<String, String> params = new HashMap<>();
    // The "first_sync" preference is empty until the first successful pull stores "done". The
    // first pull sends "[]" and later pulls send "[{}]".
    params.put("collection", favoriteRecipes.sp.getFromPreferences("first_sync").equals("") ? "[]" : "[{}]");
    params.put("type", "recipe");

    CustomRequest request = new CustomRequest(getActivity(), "sync_recipes_collection", params,
      new CustomRequest.ResponseAction() {
        @Override
        public void onResponseAction(JSONObject data) {
          try {
            if (data.getBoolean("status")) {

              JSONArray collectionArray = data.getJSONArray("value");
              // Archived rows are removed before the server's collections are inserted as new
              // rows.
              favoriteRecipes.db.deleteArchivedCollections();

              for (int i = 0; i < collectionArray.length(); i++) {
                JSONObject obj = collectionArray.getJSONObject(i);

                // saveCollection returns the new row id. It is narrowed to int to link each listed
                // recipe id to the row.
                long collId = favoriteRecipes.db.saveCollection(obj.getString("coll_name"), obj.getString("coll_image"));

                JSONArray recipeIds = obj.getJSONArray("recipe_ids");
                for (int j = 0; j < recipeIds.length(); j++) {
                  favoriteRecipes.db.addRecipeToCollection(recipeIds.getInt(j), (int) collId);
                }
              }

              favoriteRecipes.db.setCollectionsSynced();
              // Records that a pull has completed, so later pulls from an empty list send "[{}]".
              favoriteRecipes.sp.saveToPreferences("first_sync", "done");
              //Reload collections
              loadCollections();
            } else {
              Tools.makeToast(getActivity(), getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
            }
          } catch (JSONException e) {
            Log.e("Response Error _ " + getActivity().getClass().getSimpleName(), "----" + e.getMessage());
          }

          // Reached after every parsed or failed response, which ends the loading state.
          checkCollections();
        }
      });

    AppController.getInstance().addToRequestQueue(request, "CollectionCategory");
  }

  private void addCollection() {
    try {
      final Dialog dialog = new Dialog(getActivity());
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      // Replaces the dialog window's default background with a transparent one, so only the
      // layout's own drawing shows.
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      dialog.setContentView(R.layout.my_collection_item_edit_dialog);

      ((TextView) dialog.findViewById(R.id.title)).setText(getString(R.string.add));

      final EditText et_collectionName = (EditText) dialog.findViewById(R.id.collection_name);

      dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.dismiss();
        }
      });

      dialog.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          String collectionName = et_collectionName.getText().toString();

          // Only an exactly empty name is rejected. A name made only of spaces is accepted.
          if (collectionName.equals("")) {
            Tools.makeToast(getActivity(), getString(R.string.enter_collection_name), Toast.LENGTH_SHORT, 0);
          } else {
            // The collection is saved with an empty image. It is then appended to the shown list
            // directly instead of reloading every row from the database.
            long id = favoriteRecipes.db.saveCollection(collectionName, "");

            Map<String, String> collection = new HashMap<>();
            collection.put("id", "" + id);
            collection.put("coll_name", collectionName);
            collection.put("coll_image", "");
            collection.put("recipe_count", "0");

            collectionItems.add(collection);
            collectionAdapter.notifyDataSetChanged();

            // Re-reads the synced flag after the local change, so the sync button can reappear.
            checkCollections();
            dialog.dismiss();
          }
        }
      });

      dialog.show();

    } catch (Exception e) {
      Log.e("AddCollection", "----" + e.getMessage());
    }
  }

  private void editCollection(final Map<String, String> collection) {
    try {
      final Dialog dialog = new Dialog(getActivity());
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      dialog.setContentView(R.layout.my_collection_item_edit_dialog);

      ((TextView) dialog.findViewById(R.id.title)).setText(getString(R.string.edit));

      final EditText et_collectionName = (EditText) dialog.findViewById(R.id.collection_name);
      // The dialog opens pre-filled with the current name.
      et_collectionName.setText(collection.get("coll_name"));

      dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.dismiss();
        }
      });

      dialog.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          String collectionName = et_collectionName.getText().toString();

          if (collectionName.equals("")) {
            Tools.makeToast(getActivity(), getString(R.string.enter_collection_name), Toast.LENGTH_SHORT, 0);
          } else {
            collection.put("coll_name", collectionName);
            //Save Collection To Database
            ContentValues values = new ContentValues();
            values.put("coll_name", collection.get("coll_name"));
            values.put("coll_image", collection.get("coll_image"));
            values.put("status", 0);

            // updateCollection returns the number of affected rows. Zero means nothing matched the
            // id and produces an error toast.
            int result = favoriteRecipes.db.updateCollection(values, Integer.parseInt(collection.get("id")));

            if (result > 0) {
              // The map shown in the list was already updated in place, so notifying the adapter
              // is enough to show the new name.
              collectionAdapter.notifyDataSetChanged();
              checkCollections();
            } else {
              Tools.makeToast(getActivity(), getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
            }

            dialog.dismiss();
          }

        }
      });

      dialog.show();

    } catch (Exception e) {
      Log.e("EditCollection", "----" + e.getMessage());
    }
  }

  /**
   * Archives the row instead of deleting it. Both sync paths purge archived rows only after the
   * server responds with success. index is the row position captured when the row view was built,
   * and it selects which entry leaves the shown list.
   */
  private void deleteCollection(final Map<String, String> collection, final int index) {
    try {
      final Dialog dialog = new Dialog(getActivity());
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      dialog.setContentView(R.layout.alert_exit);

      ((TextView) dialog.findViewById(R.id.title)).setText(getString(R.string.do_you_want_to_delete));

      dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.dismiss();
        }
      });

      // The shared alert layout's exit button is reused and relabelled as the confirm action.
      TextView submit = (TextView) dialog.findViewById(R.id.exit);
      submit.setText(getString(R.string.submit));
      submit.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          int result = favoriteRecipes.db.archiveCollection(Integer.parseInt(collection.get("id")));

          if (result > 0) {
            // The int argument selects List.remove by position, not by object.
            collectionItems.remove(index);
            collectionAdapter.notifyDataSetChanged();
            checkCollections();
          } else {
            Tools.makeToast(getActivity(), getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
          }

          dialog.dismiss();
        }
      });

      dialog.show();

    } catch (Exception e) {
      Log.e("DeleteCollection", "----" + e.getMessage());
    }
  }

  @Override
  public void onDestroy() {
    // Cancels requests queued under the tag used by both sync methods, before the fragment is torn
    // down.
    AppController.getInstance().cancelPendingRequests("CollectionCategory");
    super.onDestroy();
  }

  /**
   * Adapts the fragment's shared collection list. getItemId returns the position itself.
   */
  public class CollectionListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Map<String, String>> collectionItems;

    public CollectionListAdapter(List<Map<String, String>> collectionItems) {
      this.collectionItems = collectionItems;
    }

    @Override
    public int getCount() {
      return collectionItems.size();
    }

    @Override
    public Map<String, String> getItem(int position) {
      return collectionItems.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      // The inflater is fetched lazily on first bind, when the fragment is attached.
      if (inflater == null)
        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      final Map<String, String> collectionItem = getItem(position);
      // A new row is inflated on every call, and convertView is never reused.
      View view = inflater.inflate(R.layout.my_collection_item, null);

      // Alternates row backgrounds: odd positions such as 1 and 3 are gray, and even positions are
      // white.
      if (position % 2 == 1)
        view.findViewById(R.id.main_container).setBackgroundResource(R.drawable.bg_list_item_gray);
      else
        view.findViewById(R.id.main_container).setBackgroundResource(R.drawable.bg_list_item_white);

      TextView collectionName = (TextView) view.findViewById(R.id.cat_name);
      collectionName.setText(collectionItem.get("coll_name"));

      ((TextView) view.findViewById(R.id.item_count)).setText(collectionItem.get("recipe_count"));

      // Replaces the raw count set just above. For example, recipe_count "3" is parsed to 3 and
      // formatted through the item string resource. A non-numeric count throws here.
      String itemCount = String.format(getString(R.string.item), Integer.parseInt(collectionItem.get("recipe_count")));
      ((TextView) view.findViewById(R.id.item_count)).setText(itemCount);

      //Listeners
      View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Intent intent = new Intent(getActivity(), CollectionRecipeList.class);
          // CollectionRecipeList reads coll_id to choose which recipes to load and coll_name for
          // its title.
          intent.putExtra("coll_id", Integer.parseInt(collectionItem.get("id")));
          intent.putExtra("coll_name", collectionItem.get("coll_name"));
          startActivity(intent);
          getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
        }
      };

      // Tapping the name and tapping the rest of the row both open the same recipe list screen.
      collectionName.setOnClickListener(listener);

      view.findViewById(R.id.edit_btn).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          editCollection(collectionItem);
        }
      });

      view.findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Passes the position captured when this row was bound, which deleteCollection uses to
          // remove the entry.
          deleteCollection(collectionItem, position);
        }
      });

      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Intent intent = new Intent(getActivity(), CollectionRecipeList.class);
          intent.putExtra("coll_id", Integer.parseInt(collectionItem.get("id")));
          intent.putExtra("coll_name", collectionItem.get("coll_name"));
          startActivity(intent);
          getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
        }
      });

      return view;
    }
  }
}
