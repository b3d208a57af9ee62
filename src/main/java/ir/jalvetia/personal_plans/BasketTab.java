/*
 * Keeps a list of basket items in a local database and shows one inflated row per item in a plain
 * vertical container. onCreateView builds the layout and wires the add button, and
 * onActivityCreated opens DBHelper and fills the list, so database work is only possible after the
 * second callback. Each row has its own delete, edit and show-name handlers, which share the row's
 * BasketItem and View. The add and edit dialogs share one layout and accept input only when all
 * three fields are filled. The database changes first, and the UI changes only if the database
 * reports success.
 */
package ir.jalvetia.personal_plans;

import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.jalvetia.R;
import ir.jalvetia.database.DBHelper;
import ir.jalvetia.util.Tools;

import java.util.ArrayList;

public class BasketTab extends Fragment
{
  /**
   * Rows are added and removed here directly, with no adapter, so the views are the only record of
   * what is on screen.
   */
  LinearLayout basketListContainer;
  LayoutInflater inflater;
  DBHelper db;
  View rootView;
  /**
   * Number of rows on screen: it goes up for each row added and down for each successful delete,
   * and its parity picks the background of the next row.
   */
  int counter = 0;


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Kept so addBasketItemToList can inflate rows long after this callback has returned.
    this.inflater = inflater;
    rootView = inflater.inflate(R.layout.basket, container, false);
    basketListContainer = (LinearLayout)rootView.findViewById(R.id.basket_list_container);
    rootView.findViewById(R.id.add_item).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        addBasketItem();
      }
    });
    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    // Created here rather than in onCreateView, so the add, edit and delete handlers depend on
    // this callback having run first.
    db = new DBHelper(getActivity());

    // get data from database
    ArrayList<BasketItem> basketItemList = db.getBasketItems();

    // An empty result shows the not_found view. Otherwise that view is hidden and each item is
    // appended in the order the database returned it.
    if (basketItemList.size() == 0)
    {
      rootView.findViewById(R.id.not_found).setVisibility(View.VISIBLE);
    }
    else
    {
      rootView.findViewById(R.id.not_found).setVisibility(View.GONE);
      for (BasketItem basketItem : basketItemList)
      {
        addBasketItemToList(basketItem);
      }
    }

  }

  private void addBasketItemToList(final BasketItem basketItem)
  {
    final View basketItemView = inflater.inflate(R.layout.basket_item, null, false);

    // For example, with three rows already shown the counter is 3, which is odd, so the new row
    // gets container2 and the counter becomes 4.
    int pic = (counter % 2 == 0) ? R.drawable.bg_layout_item_container1 : R.drawable.bg_layout_item_container2;
    counter++;

    basketItemView.findViewById(R.id.basket_item_container).setBackgroundResource(pic);

    ((TextView)basketItemView.findViewById(R.id.product_name)).setText(Tools.limitString(basketItem.getName(), 20));
    ((TextView)basketItemView.findViewById(R.id.amount)).setText(basketItem.getAmount() + "");
    ((TextView)basketItemView.findViewById(R.id.amount_unit)).setText(Tools.limitString(basketItem.getAmountUnit(), 15));

    // delete basket item
    basketItemView.findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // The row is removed only when at least one database row was deleted. A result of 0 leaves
        // the screen unchanged.
        int result = db.deleteBasketItem(basketItem.getId());
        if (result > 0)
        {
          basketListContainer.removeView(basketItemView);
          // This only affects rows added later. Rows already shown keep their backgrounds.
          counter--;
        }
      }
    });

    // edit basket item
    basketItemView.findViewById(R.id.edit_btn).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // The handler passes the same object and view, so a successful edit updates this row in
        // place rather than adding a new one.
        editBasketItem(basketItem, basketItemView);
      }
    });

    // show full item name
    basketItemView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // The row shows the name passed through limitString with a limit of 20, and clicking shows
        // the whole stored name.
        Tools.makeToast(getActivity(), basketItem.getName(), Toast.LENGTH_SHORT, 0);
      }
    });

    basketListContainer.addView(basketItemView);
  }

  /**
   * Opens the add dialog. A new item reaches the list only after saveBasketItem returns a positive
   * id.
   */
  private void addBasketItem()
  {
    try
    {
      final Dialog dialog = new Dialog(getActivity());
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
      dialog.setContentView(R.layout.basket_item_edit_dialog);

      ((TextView)dialog.findViewById(R.id.title)).setText(getString(R.string.add));

      final EditText et_productName = (EditText)dialog.findViewById(R.id.product_name);
      final EditText et_amount = (EditText)dialog.findViewById(R.id.amount);
      final EditText et_amountUnit = (EditText)dialog.findViewById(R.id.amount_unit);

      // cancel button dialog click
      dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          dialog.dismiss();
        }
      });

      // add button dialog click
      dialog.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          final String productName = et_productName.getText().toString();
          final String amount = et_amount.getText().toString();
          final String amountUnit = et_amountUnit.getText().toString();

          // An empty field shows a toast and keeps the dialog open, so the user can correct the
          // input.
          if (!productName.equals("") && !amount.equals("") && !amountUnit.equals(""))
          {
            BasketItem basketItem = new BasketItem();
            basketItem.setName(productName);
            basketItem.setAmount(amount);
            basketItem.setAmountUnit(amountUnit);

            long result = db.saveBasketItem(basketItem);
            if (result > 0)
            {
              // The returned long id is narrowed to int and stored, so later delete and edit calls
              // on this row use it.
              basketItem.setId((int) result);
              addBasketItemToList(basketItem);
              dialog.dismiss();
              // Hidden on success because the list now has at least one row.
              rootView.findViewById(R.id.not_found).setVisibility(View.GONE);
            }
            else
            {
              Tools.makeToast(getActivity(), getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
            }
          }
          else
          {
            Tools.makeToast(getActivity(), getString(R.string.fill_all_fileds), Toast.LENGTH_SHORT, 0);
          }
        }
      });

      dialog.show();
    }
    catch (Exception e)
    {
      // This covers only building and showing the dialog. The click handlers run later, outside
      // this try.
      Log.e("AddToBasket", "----" + e.getMessage());
    }
  }

  /**
   * Edits an existing item through the same dialog layout, prefilled with the item's current
   * values.
   */
  private void editBasketItem(final BasketItem basketItem, final View basketItemView)
  {
    try
    {
      final Dialog dialog = new Dialog(getActivity());
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
      dialog.setContentView(R.layout.basket_item_edit_dialog);

      ((TextView)dialog.findViewById(R.id.title)).setText(getString(R.string.edit));

      final EditText et_productName = (EditText)dialog.findViewById(R.id.product_name);
      final EditText et_amount = (EditText)dialog.findViewById(R.id.amount);
      final EditText et_amountUnit = (EditText)dialog.findViewById(R.id.amount_unit);

      et_productName.setText(basketItem.getName());
      et_amount.setText(basketItem.getAmount() + "");
      et_amountUnit.setText(basketItem.getAmountUnit());

      // cancel button dialog click
      dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          dialog.dismiss();
        }
      });

      // edit button dialog click
      dialog.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          final String productName = et_productName.getText().toString();
          final String amount = et_amount.getText().toString();
          final String amountUnit = et_amountUnit.getText().toString();

          if (!productName.equals("") && !amount.equals("") && !amountUnit.equals(""))
          {
            ContentValues contentValues = new ContentValues();
            contentValues.put("name", productName);
            // The amount is stored as typed, so fractions such as "0.5" are kept.
            contentValues.put("amount", amount);
            contentValues.put("amount_unit", amountUnit);

            // The update targets the item's id. A result of 0 counts as failure and keeps the
            // dialog open.
            int result = db.updateBasketItem(contentValues, basketItem.getId());
            if (result > 0)
            {
              // The shared object is updated too, so reopening edit and the name toast both use
              // the new values.
              basketItem.setName(productName);
              basketItem.setAmount(amount);
              basketItem.setAmountUnit(amountUnit);
              ((TextView)basketItemView.findViewById(R.id.product_name)).setText(Tools.limitString(productName, 20));
              ((TextView)basketItemView.findViewById(R.id.amount)).setText(amount);
              ((TextView)basketItemView.findViewById(R.id.amount_unit)).setText(amountUnit);
              dialog.dismiss();
            }
            else
            {
              Tools.makeToast(getActivity(), getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
            }
          }
          else
          {
            Tools.makeToast(getActivity(), getString(R.string.fill_all_fileds), Toast.LENGTH_SHORT, 0);
          }
        }
      });

      dialog.show();
    }
    catch (Exception e)
    {
      Log.e("AddToBasket", "----" + e.getMessage());
    }
  }

}
