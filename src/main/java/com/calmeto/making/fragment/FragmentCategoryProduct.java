/*
 * Shows product categories, taken either from a server download or from a copy saved in shared
 * preferences, and opens the product list for the chosen category. When the view is created, init
 * reads the "isGetProduct" flag, which defaults to true, and then either sends a Volley POST or
 * parses the saved response text again. Both paths end in ParseJSON_category_product. That method
 * fills the static category list and then does one of three things: it adds a FragmentProduct at
 * once when there is exactly one category, shows a two-column grid through CategoryAdapter when
 * there are more, or pops the back stack when there are none. A downloaded response is saved, and
 * the flag cleared, only after it parses without an exception.
 */
package com.calmeto.making.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calmeto.ClassGlobal;
import com.calmeto.R;
import com.calmeto.model.ProductCategory;
import com.calmeto.model.ProductDetails;
import com.calmeto.utils.App;
import com.calmeto.utils.ClassConnectionDetector;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentCategoryProduct extends Fragment{
    View rootview;
    /**
     * Public static, so the value outlives this fragment instance; this file only ever sets it, to
     * true, on the single-category path.
     */
    public static boolean isProductCategory = false;
    RecyclerView rv_category;
    /**
     * True means the list must be downloaded. It is read from preferences with a default of true,
     * so a first run always goes to the network.
     */
    boolean isGetProduct = false;
    ClassConnectionDetector cd;
    String products;
    ImageView ivFragmentHeader;
    TextView tvHeaderText;

    /**
     * Static and replaced with a new empty list on every init. CategoryAdapter holds this same
     * list object, so clearing and refilling it changes what the grid shows.
     */
    public static ArrayList<ProductCategory> MyArrList_category_details;
    CategoryAdapter categoryArrayAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_category_crop, container, false);
        init();
        return rootview;

    }

    /**
     * Must run after rootview is inflated, because it looks up rv_category from it; onCreateView
     * keeps that order.
     */
    public void init() {
        SharedPreferences preferences = getActivity().getSharedPreferences("vijay", Context.MODE_PRIVATE);
        isGetProduct = preferences.getBoolean("isGetProduct", true);
        MyArrList_category_details = new ArrayList<ProductCategory>();
        rv_category = rootview.findViewById(R.id.rv_category);
        cd = new ClassConnectionDetector(getActivity());
        if (isGetProduct) {
            // When a download is needed but there is no connection, no request is made and the
            // screen stays empty, with no message.
            if (cd.isConnectingToInternet()) {
                getCategoryProduct();
            }
        } else {
            // Use the product list cached from the last successful download
            products = preferences.getString("products", "");
            ParseJSON_category_product(products);
        }
    }

    /**
     * Shows a dialog that cannot be cancelled and queues the request. Both the success and error
     * callbacks dismiss the dialog before any other step.
     */
    private void getCategoryProduct() {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();
        // The endpoint path is appended to ClassGlobal.Base_Url, and the raw response body is
        // delivered as a String.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "get_category_product_details", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                // The callback can arrive after the fragment has been detached, when getActivity
                // would be null. Returning here skips parsing, saving and any fragment
                // transaction.
                if (!isAdded()) return;
                // Parsing runs before the response is saved. Only a response that parses in full
                // is saved and turns the flag off; later runs parse that same text again.
                if (!ParseJSON_category_product(response)) return;
                SharedPreferences preferences = getActivity().getSharedPreferences("vijay", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("products", response);
                editor.putBoolean("isGetProduct", false);
                // commit writes the two values synchronously on the calling thread before
                // returning.
                editor.commit();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                if (!isAdded()) return;
                Toast.makeText(getActivity(), error.toString(),
                        Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The POST is sent with no form fields.
                return new HashMap<String, String>();
            }
        };
        // The first attempt times out after 25000 ms; the retry count and backoff multiplier are
        // Volley's defaults.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = App.requestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    /**
     * Expects a JSON array of categories, each holding a "product" array. getString throws on any
     * missing key, and that ends parsing at that point. Returns whether the whole text parsed.
     */
    private boolean ParseJSON_category_product(String json_category_details) {
        boolean parsed = false;
        try {
            JSONArray jsonArray = new JSONArray(json_category_details);
            // An empty array "[]" leaves the list as it was and still counts as parsed. After
            // init, the list is empty, so this leads to the toast and popBackStack below.
            if (jsonArray.length() > 0) {
                // The list is cleared only once the array has entries. If an exception is thrown
                // partway through, categories added before it stay in the list. For example, with
                // three categories where the second lacks "fld_category_name", the first is kept,
                // the list size is 1, the single-category path opens, and the method returns
                // false, so nothing is saved.
                MyArrList_category_details.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    JSONArray jsonarray_product = jsonObject.getJSONArray("product");
                    ArrayList<ProductDetails> product = new ArrayList<ProductDetails>();
                    for (int j = 0; j < jsonarray_product.length(); j++) {

                        // The thirteen strings are passed in the order of the ProductDetails
                        // constructor's parameters; reordering these lines would put values into
                        // the wrong fields.
                        product.add(new ProductDetails(
                                jsonarray_product.getJSONObject(j).getString("fld_product_id"),
                                jsonarray_product.getJSONObject(j).getString("fld_product_name"),
                                jsonarray_product.getJSONObject(j).getString("fld_product_path"),
                                jsonarray_product.getJSONObject(j).getString("fld_product_contents"),
                                jsonarray_product.getJSONObject(j).getString("fld_product_dosage"),
                                jsonarray_product.getJSONObject(j).getString("fld_product_short_details"),
                                jsonarray_product.getJSONObject(j).getString("fld_product_content_hindi"),
                                jsonarray_product.getJSONObject(j).getString("fld_product_content_marathi"),
                                jsonarray_product.getJSONObject(j).getString("fld_product_name_marathi"),
                                jsonarray_product.getJSONObject(j).getString("fld_product_name_hindi"),
                                jsonarray_product.getJSONObject(j).getString("fld_product_name_kannad"),
                                jsonarray_product.getJSONObject(j).getString("fld_product_content_kannad"),
                                jsonarray_product.getJSONObject(j).getString("fld_for_list_color")
                        ));
                    }
                    // A category is added only after all of its products have parsed, so a bad
                    // product drops its whole category.
                    MyArrList_category_details.add(new ProductCategory(
                            jsonObject.getString("fld_category_id"),
                            jsonObject.getString("fld_category_name"),
                            jsonObject.getString("fld_category_path"),
                            product
                    ));
                }
            }
            // Reached only when no exception was thrown above.
            parsed = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This UI step runs whether or not parsing succeeded, so it acts on whatever part of the
        // list was filled.
        if (MyArrList_category_details.size() > 0) {
            if (MyArrList_category_details.size() == 1) {
                // A single category opens its product list directly
                isProductCategory = true;
                String fld_category_id = MyArrList_category_details.get(0).getFld_category_id();
                String fld_category_name = MyArrList_category_details.get(0).getFld_category_name();
                final ArrayList<ProductDetails> product = MyArrList_category_details.get(0).getProduct();

                Bundle bundle = new Bundle();
                // These are the same argument keys that the grid's click handler sets.
                bundle.putString("crop_id", fld_category_id);
                bundle.putString("crop_name", fld_category_name);

                FragmentProduct productFragment = new FragmentProduct();
                productFragment.setMyArrList_product_details(product);
                productFragment.setArguments(bundle);
                // add is used rather than replace, so this fragment stays beneath the product
                // fragment. addToBackStack lets the back button remove the product fragment again.
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // The arguments are enter, exit, popEnter and popExit animations: slide in on
                // enter, slide out on pop, and none for the other two.
                transaction.setCustomAnimations(R.animator.slide_in_left, 0, 0, R.animator.slide_out_right);
                transaction.add(R.id.content_frame, productFragment);
                transaction.addToBackStack(null);
                transaction.commit();

            } else {
                // Tells RecyclerView that changes to its items do not change its own size.
                rv_category.setHasFixedSize(true);
                // Lays the categories out in two columns.
                final GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
                categoryArrayAdapter = new CategoryAdapter(getActivity(), MyArrList_category_details);
                rv_category.setLayoutManager(manager);
                rv_category.setItemAnimator(new DefaultItemAnimator());
                rv_category.setAdapter(categoryArrayAdapter);
            }
        } else {
            Toast.makeText(getActivity(), "No Match Record Found", Toast.LENGTH_SHORT).show();
            // With no categories, this screen leaves itself by popping the back stack.
            getActivity().getSupportFragmentManager().popBackStack();
        }
        return parsed;
    }

    /**
     * Binds each category in the shared list to a grid cell. A tap opens that category's products
     * in the same way as the single-category path.
     */
    private class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {
        Context mContext;
        ArrayList<ProductCategory> MyArrList_category_details;

        public CategoryAdapter(Context context, ArrayList<ProductCategory> MyArrList_category_details) {
            this.MyArrList_category_details = MyArrList_category_details;
            mContext = context;

        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.xml_new_product_design, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            final String fld_category_name = MyArrList_category_details.get(position).getFld_category_name();
            final String fld_category_id = MyArrList_category_details.get(position).getFld_category_id();
            String fld_category_path = MyArrList_category_details.get(position).getFld_category_path();
            final ArrayList<ProductDetails> productDetailsArrayList = MyArrList_category_details.get(position).getProduct();

            // Spaces are encoded as "%20" for the URL; for example, "seed pack.png" becomes
            // "seed%20pack.png". The blank check below tests the trimmed original path, so an
            // all-space path shows the placeholder image.
            String categoryImagePath = fld_category_path.replaceAll(" ", "%20");
            if (fld_category_path.trim().length() > 0) {

                // The image URL is built from ClassGlobal.IMAGE_URL, then "category/", then the
                // encoded path.
                String uri_of_Category = ClassGlobal.IMAGE_URL + "category/" + "" + categoryImagePath;

                try {
                    // The progress bar stays visible until Picasso's callback hides it. onError
                    // also swaps in the placeholder image.
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.iv_product.setVisibility(View.VISIBLE);
                    Picasso.get()
                            .load(uri_of_Category)
                            .into(holder.iv_product, new Callback() {
                                @Override
                                public void onSuccess() {
                                    holder.progressView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(Exception e) {
                                    holder.progressView.setVisibility(View.GONE);
                                    holder.iv_product.setImageResource(R.mipmap.noimage);
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {

                // Both visibilities are set explicitly because holders are recycled and may carry
                // state from an earlier bind.
                holder.iv_product.setVisibility(View.VISIBLE);
                holder.progressView.setVisibility(View.GONE);
                holder.iv_product.setImageResource(R.mipmap.noimage);

            }

            holder.tv_category_name.setText(fld_category_name);
            // The listener captures this position's id, name and product list as final locals, so
            // the click uses the values from bind time.
            holder.llCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("crop_id", fld_category_id);
                    bundle.putString("crop_name", fld_category_name);

                    FragmentProduct productFragment = new FragmentProduct();
                    productFragment.setMyArrList_product_details(productDetailsArrayList);
                    productFragment.setArguments(bundle);
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.animator.slide_in_left, 0, 0, R.animator.slide_out_right);
                    transaction.add(R.id.content_frame, productFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list, so the grid shows no cells instead of failing.
            return MyArrList_category_details != null ? MyArrList_category_details.size() : 0;
        }

        /**
         * Looks up the cell's views once per inflated layout, so binding does not repeat the
         * findViewById calls.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_category_name;
            ImageView iv_product;
            LinearLayout llCategory;
            ProgressBar progressView;

            MyViewHolder(View view) {
                super(view);
                tv_category_name = view.findViewById(R.id.tv_category_name);
                iv_product = view.findViewById(R.id.iv_product);
                llCategory = view.findViewById(R.id.llCategory);
                progressView = view.findViewById(R.id.progressView);
            }
        }
    }

}
