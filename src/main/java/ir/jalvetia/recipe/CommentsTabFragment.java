/*
 * Shows the comments on one recipe in a list. Once the host activity exists, the fragment binds an
 * adapter to commentList and posts the host's recipeId to the "get_recipes_comments" endpoint. The
 * reply handler then refills that same list in place and tells the adapter to redraw. The host
 * must be a RecipeComments activity, since its recipeId is read.
 */
package ir.jalvetia.recipe;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import ir.jalvetia.R;
import ir.jalvetia.adapter.RecipeCommentAdapter;
import ir.jalvetia.network.AppController;
import ir.jalvetia.network.CustomRequest;
import ir.jalvetia.util.CustomListView;
import ir.jalvetia.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsTabFragment extends Fragment {

    /**
     * The adapter is given this very list object, so it must be changed in place (clear and add)
     * and never replaced, or the adapter would keep showing the old one.
     */
    List<RecipeCommentItem> commentList = new ArrayList<RecipeCommentItem>();
    RecipeCommentAdapter adapter;
    CustomListView listView;
    View rootView;

    RecipeComments parentInstance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.recipe_comment_list, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        parentInstance = (RecipeComments)getActivity();
        adapter = new RecipeCommentAdapter(getActivity(),commentList);
        listView = (CustomListView)rootView.findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        // The request goes out only after the adapter is attached, so the reply handler can always
        // notify it.
        getComments();
    }

    private void getComments(){
        Map<String,String> params = new HashMap<String, String>();
        params.put("recipes_id",""+parentInstance.recipeId);

        CustomRequest jsObjRequest = new CustomRequest(getActivity(), "get_recipes_comments", params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject data) {
                try {
                    if(data.getBoolean("status")){
                        JSONArray tCommentList = data.getJSONObject("value").getJSONArray("comment_list");
                        // An empty reply shows not_found and leaves any earlier items in the list
                        // unchanged.
                        if(tCommentList.length() == 0){
                            rootView.findViewById(R.id.not_found).setVisibility(View.VISIBLE);
                        }else{
                            // Cleared only once a non-empty reply arrives, so the old items stay
                            // visible until new ones replace them.
                            commentList.clear();
                            for(int i=0;i<tCommentList.length();i++){
                                // This runs on every pass but has the same effect as hiding
                                // not_found once before the loop.
                                rootView.findViewById(R.id.not_found).setVisibility(View.GONE);
                                commentList.add(new RecipeCommentItem(tCommentList.getJSONObject(i)));
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }else{
                        // A false status only shows a toast; the list keeps whatever it held.
                        Tools.makeToast(getActivity(), getString(R.string.error_occured), Toast.LENGTH_SHORT, -1);
                    }
                } catch (JSONException e) {
                    // A missing or mistyped field, or an item that is no object, stops parsing
                    // there; the items read before it are shown.
                    Log.e("Response Error _ "+getActivity().getClass().getSimpleName(),"----"+e.getMessage());
                    adapter.notifyDataSetChanged();
                }
            }
        });
        AppController.getInstance().addToRequestQueue(jsObjRequest, "RecipeComments");
    }
}
