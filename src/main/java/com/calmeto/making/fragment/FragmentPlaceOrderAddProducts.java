/*
 * Builds and submits one order for a chosen dealer. Dealers and product categories load in
 * parallel when the view is created. Choosing a category, or the first category arriving, refills
 * the product spinner from that category's products. The cart lives in the TblCartProducts table.
 * addToCart merges quantities per product id, tapping a row deletes that line, and showCart
 * reloads `cart` ordered by id so that list positions match `cart` indices. placeOrder reads the
 * table again, turns it into CartLine JSON, attaches the signature file when one exists, and after
 * a successful reply empties the table and clears the signature name.
 */
package com.calmeto.making.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.calmeto.ClassGlobal;
import com.calmeto.R;
import com.calmeto.greendaodb.TblCartProducts;
import com.calmeto.greendaodb.TblCartProductsDao;
import com.calmeto.model.BaseRetroResponse;
import com.calmeto.model.DealerName;
import com.calmeto.model.ProductCategory;
import com.calmeto.model.ProductDetails;
import com.calmeto.utils.App;
import com.calmeto.utils.MyRetrofit;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * An order for a dealer: pick the dealer (getTalukaWiseOutletForOrder), add products with their
 * quantities to the cart (getProductsForOrder), tap a cart line to take it out, and place the
 * order (placeOrder, with the signature image when ClassGlobal.SIGNATURE_IMAGE_NAME names one).
 * The cart is kept in greenDAO's TblCartProducts, so it outlives the screen until the order is placed.
 */
public class FragmentPlaceOrderAddProducts extends Fragment {

    /** One cart line as Gson writes it into the order's orderJson. */
    static class CartLine {
        /**
         * Field names become the JSON keys, so a line is written as
         * {"productId":…,"productName":…,"quantity":3}. Renaming a field changes what the server
         * receives.
         */
        String productId;
        String productName;
        int quantity;
    }

    Spinner spDealer, spCategory, spProduct;
    EditText etQuantity;
    ListView lvCart;
    String userId;
    /**
     * The three lists share their order with their spinners, so a spinner's selected position
     * indexes them directly.
     */
    ArrayList<DealerName> dealers = new ArrayList<>();
    ArrayList<ProductCategory> categories = new ArrayList<>();
    ArrayList<ProductDetails> products = new ArrayList<>();
    /** The cart's lines as last read from TblCartProducts, in the list's order. */
    List<TblCartProducts> cart = new ArrayList<>();

    /**
     * Needs an attached activity, since the DAO comes from the App's DaoSession.
     */
    private TblCartProductsDao cartDao() {
        return ((App) getActivity().getApplication()).getDaoSession().getTblCartProductsDao();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xml_place_order, container, false);
        userId = getActivity().getSharedPreferences("vijay", Context.MODE_PRIVATE).getString("user_id", "");
        spDealer = view.findViewById(R.id.spOrderDealer);
        spCategory = view.findViewById(R.id.spOrderCategory);
        spProduct = view.findViewById(R.id.spOrderProduct);
        etQuantity = view.findViewById(R.id.etOrderQuantity);
        lvCart = view.findViewById(R.id.lvOrderCart);
        spCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Safe to index because the category spinner is built from `categories` in the
                // same order.
                showProducts(categories.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The position indexes `cart` as last loaded by showCart, which also built these rows.
        lvCart.setOnItemClickListener((parent, v, position, id) -> {
            cartDao().delete(cart.get(position));
            showCart();
        });
        view.findViewById(R.id.btnOrderAdd).setOnClickListener(v -> addToCart());
        view.findViewById(R.id.btnOrderPlace).setOnClickListener(v -> placeOrder());
        // The two requests are independent and either may answer first.
        getDealers();
        getProducts();
        return view;
    }

    /** Also called by ActHome's back handling before it pops back to this screen. */
    @Override
    public void onResume() {
        super.onResume();
        // lvCart is null before the view exists. Redrawing here shows any cart changes made while
        // the screen was away.
        if (lvCart != null) showCart();
    }

    private void getDealers() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        MyRetrofit.getRetrofitAPI().getTalukaWiseOutletForOrder(params).enqueue(new Callback<BaseRetroResponse<ArrayList<DealerName>>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<ArrayList<DealerName>>> call, Response<BaseRetroResponse<ArrayList<DealerName>>> response) {
                if (!isAdded()) return;
                // Cleared even on a failed status, so the spinner goes empty and placeOrder then
                // stops at "Select the dealer".
                dealers.clear();
                if (response.body() != null && response.body().getStatus() && response.body().getResult() != null) {
                    dealers.addAll(response.body().getResult());
                }
                // DealerName objects are shown through their toString.
                ArrayAdapter<DealerName> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, dealers);
                adapter.setDropDownViewResource(R.layout.spinner_dropdown);
                spDealer.setAdapter(adapter);
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<ArrayList<DealerName>>> call, Throwable t) {
                if (isAdded()) Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getProducts() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        MyRetrofit.getRetrofitAPI().getProductsForOrder(params).enqueue(new Callback<BaseRetroResponse<ArrayList<ProductCategory>>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<ArrayList<ProductCategory>>> call, Response<BaseRetroResponse<ArrayList<ProductCategory>>> response) {
                if (!isAdded()) return;
                categories.clear();
                if (response.body() != null && response.body().getStatus() && response.body().getResult() != null) {
                    categories.addAll(response.body().getResult());
                }
                ArrayList<String> names = new ArrayList<>();
                for (ProductCategory c : categories) names.add(c.getFld_category_name());
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, names);
                adapter.setDropDownViewResource(R.layout.spinner_dropdown);
                spCategory.setAdapter(adapter);
                // Fills the product spinner as soon as categories arrive, without waiting for a
                // selection event.
                if (!categories.isEmpty()) showProducts(categories.get(0));
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<ArrayList<ProductCategory>>> call, Throwable t) {
                if (isAdded()) Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showProducts(ProductCategory category) {
        products.clear();
        // A category without products leaves `products` empty, which addToCart rejects.
        if (category.getProduct() != null) products.addAll(category.getProduct());
        ArrayList<String> names = new ArrayList<>();
        for (ProductDetails p : products) names.add(p.getFld_product_name());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, names);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown);
        spProduct.setAdapter(adapter);
    }

    /** Adds the quantity to the product's cart line, or a new line. */
    private void addToCart() {
        String quantity = etQuantity.getText().toString().trim();
        if (products.isEmpty()) {
            Toast.makeText(getActivity(), "Select the product", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only plain digits pass, so "-3", "2.5" and "" are refused; "0" and "000" are refused by
        // the zero check, while "007" is taken as 7.
        if (!quantity.matches("\\d+") || Integer.parseInt(quantity) == 0) {
            etQuantity.setError("Enter the quantity");
            return;
        }
        // The product spinner's position indexes `products`, which showProducts built in the same
        // order.
        ProductDetails product = products.get(spProduct.getSelectedItemPosition());
        // addToCart keeps a single line per product id, so this lookup finds either none or one
        // line.
        TblCartProducts line = cartDao().queryBuilder()
                .where(TblCartProductsDao.Properties.ProductId.eq(product.getFld_product_id())).unique();
        if (line == null) {
            // A null id marks the line as new; greenDAO assigns the id on insert.
            line = new TblCartProducts(null, product.getFld_product_id(), product.getFld_product_name(), 0);
        }
        // For example, a line holding 3 plus an entered 2 becomes 5.
        line.setQuantity(line.getQuantity() + Integer.parseInt(quantity));
        // The id decides between insert and update, so a product never gets a second line.
        if (line.getId() == null) cartDao().insert(line);
        else cartDao().update(line);
        etQuantity.setText("");
        showCart();
    }

    /** Redraws the cart from TblCartProducts. */
    private void showCart() {
        // Ordered by id so row positions stay stable and match `cart` indices for the
        // delete-on-tap listener.
        cart = cartDao().queryBuilder().orderAsc(TblCartProductsDao.Properties.Id).list();
        ArrayList<String> rows = new ArrayList<>();
        // For example, a row reads "Name   x 5".
        for (TblCartProducts l : cart) rows.add(l.getProductName() + "   x " + l.getQuantity());
        lvCart.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }

    private void placeOrder() {
        // Stops here when no dealers loaded, since the selection below would then have nothing to
        // index.
        if (dealers.isEmpty()) {
            Toast.makeText(getActivity(), "Select the dealer", Toast.LENGTH_SHORT).show();
            return;
        }
        // Read from the table rather than the field, so the order always reflects what is stored.
        cart = cartDao().queryBuilder().orderAsc(TblCartProductsDao.Properties.Id).list();
        if (cart.isEmpty()) {
            Toast.makeText(getActivity(), "Add products to the order", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        // The dealer spinner's position indexes `dealers`, which share its order.
        params.put("outletId", dealers.get(spDealer.getSelectedItemPosition()).getOutlet_id());
        ArrayList<CartLine> lines = new ArrayList<>();
        for (TblCartProducts p : cart) {
            CartLine line = new CartLine();
            line.productId = p.getProductId();
            line.productName = p.getProductName();
            line.quantity = p.getQuantity();
            lines.add(line);
        }
        // The whole cart goes as one JSON array string in a single form field.
        params.put("orderJson", new Gson().toJson(lines));
        // An empty array sends the order without a file part.
        MultipartBody.Part[] parts = new MultipartBody.Part[0];
        File signature = new File(ClassGlobal.SIGNATURE_IMAGE_NAME);
        // A file is attached only when a name is set and the file exists.
        if (!ClassGlobal.SIGNATURE_IMAGE_NAME.isEmpty() && signature.exists()) {
            parts = new MultipartBody.Part[]{MultipartBody.Part.createFormData("signature", signature.getName(),
                    RequestBody.create(MediaType.parse("image/*"), signature))};
        }
        MyRetrofit.getRetrofitAPI().placeOrder(params, parts).enqueue(new Callback<BaseRetroResponse<String>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<String>> call, Response<BaseRetroResponse<String>> response) {
                if (!isAdded()) return;
                if (response.body() == null) {
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                // Only a successful status clears the cart; otherwise the lines remain for another
                // attempt.
                if (response.body().getStatus()) {
                    cartDao().deleteAll();
                    // Cleared together with the cart so the next order does not reuse this
                    // signature.
                    ClassGlobal.SIGNATURE_IMAGE_NAME = "";
                    showCart();
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<String>> call, Throwable t) {
                if (isAdded()) Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
