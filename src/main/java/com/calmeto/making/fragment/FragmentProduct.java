/*
 * Shows a one-column list of products that the caller hands in, with a coloured name button, HTML
 * contents and a remote image on each row. onCreateView inflates the layout and runs init, which
 * reads the "crop_id" argument. If the list has items, init attaches ProductAdapter to the
 * RecyclerView. If the list is empty, it shows a toast and pops the back stack instead. Tapping a
 * row adds FragmentProductDetails on top with the row's position and product id and the same list
 * reference, so that index resolves to the same product there.
 */
package com.calmeto.making.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

import com.calmeto.ClassGlobal;
import com.calmeto.R;
import com.calmeto.model.ProductCategory;
import com.calmeto.model.ProductDetails;
import com.calmeto.utils.ClassConnectionDetector;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FragmentProduct extends Fragment {
    View rootView;
    Context context;

    TextView tvHeaderText;
    ImageView ivFragmentHeader;
    boolean isGetProduct;
    String strCategoryId = "";
    RecyclerView rv_category;
    /**
     * Static, so it is shared by all instances. onBindViewHolder sets it again on every bind from
     * the host activity's package name.
     */
    public static String PACKAGE_NAME;
    ProductAdapter productAdapter;
    ClassConnectionDetector cd;
    /**
     * Starts as an empty list so the size check in init works even when the setter is never
     * called; in that case the screen closes at once.
     */
    ArrayList<ProductDetails> MyArrList_product_details = new ArrayList<>();
    ArrayList<ProductCategory> MyArrList_category_details;

    public FragmentProduct() {

    }

    /**
     * Call this before the view is created, because init reads the list only once, in
     * onCreateView. The same list reference goes to the adapter and then to
     * FragmentProductDetails.
     */
    public void setMyArrList_product_details(ArrayList<ProductDetails> MyArrList_product_details) {
        this.MyArrList_product_details = MyArrList_product_details;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_category_crop, container, false);
        init();
        return rootView;
    }

    private void init() {
        getActivity().setTitle("PRODUCTS");
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.getString("crop_name");
        }
        // A missing bundle gives an empty id. With a bundle but no "crop_id" key, getString
        // returns null.
        strCategoryId = bundle != null ? bundle.getString("crop_id") : "";
        MyArrList_category_details = new ArrayList<>();
        rv_category = rootView.findViewById(R.id.rv_category);
        // The list decides the branch. Three products give a 3-row adapter, while zero products
        // leave the RecyclerView without an adapter and close the screen.
        if (MyArrList_product_details.size() > 0) {
            RecyclerView.LayoutManager mLayoutManager;
            // A grid with a span count of 1 lays the rows out as a single vertical column.
            mLayoutManager = new GridLayoutManager(getActivity(), 1);
            productAdapter = new ProductAdapter(getActivity(), MyArrList_product_details);
            rv_category.setLayoutManager(mLayoutManager);
            rv_category.setItemAnimator(new DefaultItemAnimator());
            rv_category.setAdapter(productAdapter);
        } else {
            Toast.makeText(getActivity(), "No Product Found", Toast.LENGTH_SHORT).show();
            // Pops this screen because it has nothing to show. The toast above is created first,
            // so it still appears after the pop.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }


    /**
     * Binds rows straight from the list it was given, so changes to that list show up on the next
     * bind.
     */
    private class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.MyViewHolder> {
        Context mContext;
        ArrayList<ProductDetails> MyArrList_products;

        public ProductAdapter(Context mContext, ArrayList<ProductDetails> MyArrList_products) {
            this.MyArrList_products = MyArrList_products;
            this.mContext = mContext;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.xml_products_design, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {


            final String strProductName = MyArrList_products.get(position).getFld_product_name();
            final String strProductId = MyArrList_products.get(position).getFld_product_id();
            String strProductsImage = MyArrList_products.get(position).getFld_product_path();
            // The package name picks the colour scheme. Only "com.calmeto" uses a colour per
            // product; any other package gets a fixed green.
            PACKAGE_NAME = getActivity().getPackageName();
            if (PACKAGE_NAME.equals("com.calmeto")) {
                if (MyArrList_products.get(position).getFld_for_list_color() != null) {
                    String strProductColor;
                    // An empty or "0" colour value falls back to the default blue; any other value
                    // is parsed as-is.
                    if (MyArrList_products.get(position).getFld_for_list_color().equals("") || MyArrList_products.get(position).getFld_for_list_color().equals("0")) {
                        strProductColor = "#298CCC";
                    } else {
                        strProductColor = MyArrList_products.get(position).getFld_for_list_color();
                    }
                    // Color.parseColor throws IllegalArgumentException on text it cannot read,
                    // such as "blue2". The catch only logs it, so a recycled row keeps whatever
                    // background it had before.
                    try {
                        if (strProductColor != null) {
                            holder.iv_product_Name.setBackgroundColor(Color.parseColor(strProductColor.trim()));
                        } else {
                            holder.iv_product_Name.setBackgroundColor(Color.parseColor("#298CCC"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    holder.iv_product_Name.setBackgroundColor(Color.parseColor("#298CCC"));
                }
            } else {

                holder.iv_product_Name.setBackgroundColor(Color.parseColor("#079457"));
            }

            // The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists only from API 24 (N),
            // so older devices use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.tvContents.setText(Html.fromHtml(MyArrList_products.get(position).getFld_product_contents(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.tvContents.setText(Html.fromHtml(MyArrList_products.get(position).getFld_product_contents()));
            }
            // Encodes spaces so the path forms a usable URL, for example "red oil.png" becomes
            // "red%20oil.png". The emptiness check below still tests the unencoded path.
            String imagepath = strProductsImage.replaceAll(" ", "%20");
            if (strProductsImage.trim().length() > 0) {
                String product_img_path = ClassGlobal.IMAGE_URL + "products/" + imagepath;
                try {
                    // The spinner stays visible until one of Picasso's callbacks runs, and the
                    // load finishes after this method returns.
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.iv_product.setVisibility(View.VISIBLE);
                    Picasso.get().load(product_img_path).into(holder.iv_product, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            holder.progressView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            holder.progressView.setVisibility(View.GONE);
                            // A failed download shows the bundled placeholder in place of an empty
                            // view.
                            holder.iv_product.setImageResource(R.mipmap.noimage);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With no path, the placeholder is shown at once and no network request is made.
                holder.iv_product.setVisibility(View.VISIBLE);
                holder.progressView.setVisibility(View.GONE);
                holder.iv_product.setImageResource(R.mipmap.noimage);
            }


            holder.iv_product_Name.setText(strProductName);
            holder.llCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle bundle = new Bundle();
                    // This index points into the same list passed to the details fragment below,
                    // where init uses it to look up the product's colour and image.
                    bundle.putInt("position", position);
                    bundle.putString("productId", strProductId);
                    bundle.putString("productImagePath", MyArrList_products.get(position).getFld_product_path());
                    FragmentProductDetails fragmentProductDetails = new FragmentProductDetails();
                    fragmentProductDetails.setMyArrList_product_details(MyArrList_product_details);
                    fragmentProductDetails.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // Only the enter and pop-exit animations are set; the exit and pop-enter slots
                    // are 0, meaning none.
                    fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, 0, 0, R.animator.slide_out_right);
                    // add keeps this list under the details screen, and addToBackStack lets Back
                    // remove only the details fragment.
                    fragmentTransaction.add(R.id.content_frame, fragmentProductDetails);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Treats a null list as zero rows instead of throwing.
            return (MyArrList_products != null) ? MyArrList_products.size() : 0;
        }

        /**
         * Looks up the row views once per inflated layout so that rebinding only sets their
         * values.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            Button iv_product_Name;
            ProgressBar progressView;
            ImageView iv_product;
            LinearLayout llCategory;
            TextView tvContents;

            MyViewHolder(View view) {
                super(view);
                iv_product_Name = view.findViewById(R.id.iv_product_Name);
                iv_product = view.findViewById(R.id.iv_product);
                llCategory = view.findViewById(R.id.llCategory);
                tvContents = view.findViewById(R.id.tvContents);
                progressView = view.findViewById(R.id.progressView);
            }
        }

    }

}
