/*
 * Lists the signed-in user's orders and opens an order's PDF when it is tapped. getOrderList reads
 * user_id from the "vijay" preferences, refills the `orders` field and builds one text row per
 * order. The click listener maps the tapped position back into `orders`, so rows and `orders` must
 * keep the same order and size. getOrderPdf requests the PDF link and builds a local path under
 * the app's external documents folder. It then opens that file when it already exists, or hands
 * the full URL to DownloadTask.
 */
package com.calmeto.making.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.calmeto.ClassGlobal;
import com.calmeto.R;
import com.calmeto.model.BaseRetroResponse;
import com.calmeto.model.OrderList;
import com.calmeto.model.PdfLink;
import com.calmeto.utils.DownloadTask;
import com.calmeto.utils.MyRetrofit;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The signed-in user's orders (getOrderList); tapping one opens its PDF (getOrderListPdf). */
public class FragmentOrderHistory extends Fragment {

    /**
     * The list view whose row positions index directly into `orders`.
     */
    ListView lvOrders;
    TextView tvNoRecords;
    /**
     * Filled only by getOrderList's callback, in the same order as the list rows.
     */
    ArrayList<OrderList> orders = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xml_orders_list, container, false);
        // Set on every view creation, so the title is restored when returning through the back
        // stack.
        getActivity().setTitle("ORDER HISTORY");
        lvOrders = view.findViewById(R.id.lvOrdersList);
        tvNoRecords = view.findViewById(R.id.tvOrdersNoRecords);
        // The position is valid only while the adapter's rows were built from the current
        // `orders`.
        lvOrders.setOnItemClickListener((parent, v, position, id) -> getOrderPdf(orders.get(position).getFld_order_id()));
        // The list stays empty until the reply arrives.
        getOrderList();
        return view;
    }

    private void getOrderList() {
        HashMap<String, String> params = new HashMap<>();
        // An empty id is sent when none is stored; the server's reply then decides what is shown.
        params.put("userId", getActivity().getSharedPreferences("vijay", Context.MODE_PRIVATE).getString("user_id", ""));
        MyRetrofit.getRetrofitAPI().getOrderList(params).enqueue(new Callback<BaseRetroResponse<ArrayList<OrderList>>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<ArrayList<OrderList>>> call, Response<BaseRetroResponse<ArrayList<OrderList>>> response) {
                if (!isAdded()) return;
                // Cleared even on a failed status, so a bad reply shows the no-records text rather
                // than stale orders.
                orders.clear();
                if (response.body() != null && response.body().getStatus() && response.body().getResult() != null) {
                    orders.addAll(response.body().getResult());
                }
                ArrayList<String> rows = new ArrayList<>();
                for (OrderList o : orders) {
                    // Three lines per row: order number and date, outlet name, then quantity,
                    // grand total and status.
                    rows.add("Order " + o.getFld_order_no() + "  " + o.getFld_order_date() + "\n" + o.getFld_outlet_name()
                            + "\nQty " + o.getFld_total_qty() + "   Total " + o.getFld_grand_total() + "   " + o.getFld_status());
                }
                lvOrders.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
                // Hidden as soon as at least one order is present.
                tvNoRecords.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<ArrayList<OrderList>>> call, Throwable t) {
                if (isAdded()) Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getOrderPdf(String orderId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        MyRetrofit.getRetrofitAPI().getOrderListPdf(params).enqueue(new Callback<BaseRetroResponse<PdfLink>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<PdfLink>> call, Response<BaseRetroResponse<PdfLink>> response) {
                if (!isAdded()) return;
                if (response.body() == null || !response.body().getStatus() || response.body().getResult() == null) {
                    // Uses the server's message whenever a body exists, and the generic error only
                    // when the body is null.
                    Toast.makeText(getActivity(), response.body() == null ? getString(R.string.error_message) : response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Same local file rule as the gallery's PDFs: the name keeps its leading "/".
                String pdfPath = ClassGlobal.IMAGE_URL + response.body().getResult().getPdf_link();
                // lastIndexOf('/') keeps the slash, so "…/x.pdf" gives "/x.pdf". The joined local
                // path therefore has "//" before the name, which java.io.File collapses.
                String fileName = pdfPath.substring(pdfPath.lastIndexOf('/'));
                // The folder is app-specific external storage under DIRECTORY_NAME, the same place
                // the local-file check and openPDF work with.
                File localFile = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/" + ClassGlobal.DIRECTORY_NAME + "/" + fileName);
                // Called before either branch, so opening and downloading both run after the
                // permission request.
                ClassGlobal.AllowPermissions(getActivity());
                if (localFile.exists()) {
                    // Only the name is passed; openPDF is given no folder here.
                    ClassGlobal.openPDF(fileName, getActivity());
                } else {
                    // The object is constructed with the full remote URL and not kept; nothing
                    // further is done with it in this method.
                    new DownloadTask(getActivity(), pdfPath);
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<PdfLink>> call, Throwable t) {
                if (isAdded()) Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
