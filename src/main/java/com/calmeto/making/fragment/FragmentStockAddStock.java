/*
 * Adds a quantity of stock to a product that the user picks through two linked spinners.
 * getProducts loads categories, each holding its own products and subcategories with products. The
 * category spinner's selection drives showProducts, which flattens these into the product spinner,
 * and the product selection shows that product's current stock. addStock checks the input and
 * sends the selected product id and quantity. On success it clears the field and calls getProducts
 * again, so the stock figures refresh and the previous selections are kept where they still fit.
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.calmeto.R;
import com.calmeto.model.BaseRetroResponse;
import com.calmeto.model.Category;
import com.calmeto.model.Product;
import com.calmeto.model.Subcategory;
import com.calmeto.utils.MyRetrofit;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Stock entry: pick a category and one of its products (those of its subcategories included,
 * getProductsForStock), see the stock held and enter the new quantity, sent with addStock.
 */
public class FragmentStockAddStock extends Fragment {

    Spinner spCategory, spProduct;
    TextView tvCurrentStock;
    EditText etQuantity;
    String userId;
    /**
     * The category spinner's adapter is built over this list, so spinner positions index it
     * directly.
     */
    ArrayList<Category> categories = new ArrayList<>();
    /**
     * Holds the selected category's products, flattened in showProducts order; product spinner
     * positions index it, and addStock reads the product id from it.
     */
    ArrayList<Product> products = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xml_add_stock, container, false);
        getActivity().setTitle("ADD STOCK");
        // Read once and sent with both requests; it is an empty string when no user id is stored.
        userId = getActivity().getSharedPreferences("vijay", Context.MODE_PRIVATE).getString("user_id", "");
        spCategory = view.findViewById(R.id.spStockCategory);
        spProduct = view.findViewById(R.id.spStockProduct);
        tvCurrentStock = view.findViewById(R.id.tvStockCurrent);
        etQuantity = view.findViewById(R.id.etStockQuantity);
        spCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // position indexes categories, the same list the adapter set in getProducts was
                // built on.
                showProducts(categories.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spProduct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                tvCurrentStock.setText("Current stock: " + products.get(position).getFld_stock_qty());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // When nothing is selected, the stock text is cleared instead of showing a stale
                // figure.
                tvCurrentStock.setText("");
            }
        });
        view.findViewById(R.id.btnStockSubmit).setOnClickListener(v -> addStock());
        getProducts();
        return view;
    }

    private void getProducts() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        MyRetrofit.getRetrofitAPI().getProductsForStock(params).enqueue(new Callback<BaseRetroResponse<ArrayList<Category>>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<ArrayList<Category>>> call, Response<BaseRetroResponse<ArrayList<Category>>> response) {
                if (!isAdded()) return;
                // The current position is saved before the list is replaced, so a reload keeps the
                // same category. For example, with position 2 selected, a reply of 4 categories
                // restores position 2; a reply of 2 categories skips the restore.
                int selected = spCategory.getSelectedItemPosition();
                // The list is cleared even when the reply fails, so a false status or null body
                // leaves the category spinner empty.
                categories.clear();
                if (response.body() != null && response.body().getStatus() && response.body().getResult() != null) {
                    categories.addAll(response.body().getResult());
                }
                ArrayAdapter<Category> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, categories);
                adapter.setDropDownViewResource(R.layout.spinner_dropdown);
                spCategory.setAdapter(adapter);
                // getSelectedItemPosition returns -1 when nothing was selected, and the range
                // check skips that value as well as any position past the new list's end.
                if (selected >= 0 && selected < categories.size()) spCategory.setSelection(selected);
                // showProducts is called here directly, so the product spinner fills now rather
                // than only when the selection listener fires.
                if (!categories.isEmpty()) showProducts(categories.get(spCategory.getSelectedItemPosition()));
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<ArrayList<Category>>> call, Throwable t) {
                if (isAdded()) Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The category's own products, then each subcategory's; either list may be absent. */
    private void showProducts(Category category) {
        // The product position is kept in the same way as the category position in getProducts, so
        // a reload after addStock stays on the same product.
        int selected = spProduct.getSelectedItemPosition();
        products.clear();
        // The category's own products come first, then each subcategory's in turn. For example, 2
        // own products and subcategories with 1 and 3 products give 6 entries: positions 0–1, then
        // 2, then 3–5.
        if (category.getProducts() != null) products.addAll(category.getProducts());
        if (category.getSubcategories() != null) {
            for (Subcategory sub : category.getSubcategories()) {
                if (sub.getProducts() != null) products.addAll(sub.getProducts());
            }
        }
        ArrayAdapter<Product> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, products);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown);
        spProduct.setAdapter(adapter);
        if (selected >= 0 && selected < products.size()) spProduct.setSelection(selected);
        // An empty product list clears the text; otherwise it shows the stock of the product now
        // selected.
        tvCurrentStock.setText(products.isEmpty() ? "" : "Current stock: " + products.get(spProduct.getSelectedItemPosition()).getFld_stock_qty());
    }

    private void addStock() {
        String quantity = etQuantity.getText().toString().trim();
        // With no products there is no id to send, so the request is never built.
        if (products.isEmpty()) {
            Toast.makeText(getActivity(), "Select the product", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only plain digits pass after trimming. "12" and "007" are accepted; "", "-3", "1.5" and
        // "12 kg" are rejected.
        if (!quantity.matches("\\d+")) {
            etQuantity.setError("Enter the quantity");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        // The product id is looked up by the spinner's current position in products.
        params.put("productId", products.get(spProduct.getSelectedItemPosition()).getFld_product_id());
        params.put("quantity", quantity);
        MyRetrofit.getRetrofitAPI().addStock(params).enqueue(new Callback<BaseRetroResponse<String>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<String>> call, Response<BaseRetroResponse<String>> response) {
                if (!isAdded()) return;
                if (response.body() == null) {
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The server's message is shown for both a true and a false status; only a true
                // status clears the field and reloads.
                Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                if (response.body().getStatus()) {
                    etQuantity.setText("");
                    // The reload refreshes the current stock, and the saved positions in
                    // getProducts and showProducts keep the user's category and product.
                    getProducts();
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<String>> call, Throwable t) {
                if (isAdded()) Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
