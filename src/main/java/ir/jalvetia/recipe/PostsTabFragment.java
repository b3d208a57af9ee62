/*
 * Shows the image posts for one recipe in a list. Once the host activity exists, the fragment
 * binds an adapter to postItemList and posts the host's recipeId to the "recipes/images/show"
 * endpoint. The reply handler refills that same list in place and notifies the adapter. The host
 * must be a RecipeComments activity.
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
import ir.jalvetia.adapter.RecipePostListAdapter;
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

public class PostsTabFragment extends Fragment {

    /**
     * The adapter holds this same list object, so it is only ever cleared and refilled, never
     * replaced.
     */
    List<RecipeImagePostItem> postItemList = new ArrayList<RecipeImagePostItem>();
    RecipePostListAdapter adapter;
    CustomListView listView;
    View rootView;
    RecipeComments parentInstance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.recipe_image_post_list, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Throws ClassCastException if hosted by any other activity.
        parentInstance = (RecipeComments)getActivity();
        listView = (CustomListView)rootView.findViewById(R.id.list);
        adapter = new RecipePostListAdapter(getActivity(),postItemList);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        // Sent after the adapter is attached, so the reply can always notify it.
        getPosts();
    }

    private void getPosts(){
        Map<String,String> params = new HashMap<String, String>();
        params.put("recipes_id",""+parentInstance.recipeId);

        CustomRequest jsObjRequest = new CustomRequest(getActivity(), "recipes/images/show", params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject data) {
                try {
                    JSONArray postList;
                    if(data.getBoolean("status")){
                        // Unlike the comments tab, the items are read straight from "value" as an
                        // array.
                        postList = data.getJSONArray("value");
                        if(postList.length() == 0){
                            // An empty reply shows not_found and keeps any earlier posts on
                            // screen.
                            rootView.findViewById(R.id.not_found).setVisibility(View.VISIBLE);
                        }else{
                            postItemList.clear();
                            // Hidden once, before the items are added.
                            rootView.findViewById(R.id.not_found).setVisibility(View.GONE);
                            for(int i=0;i<postList.length();i++){
                                postItemList.add(new RecipeImagePostItem(postList.getJSONObject(i)));
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }else{
                        // A false status only shows a toast; the list is left unchanged.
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
        // Queued under the same "RecipeComments" tag as the comments tab's request.
        AppController.getInstance().addToRequestQueue(jsObjRequest, "RecipeComments");
    }
}
