/*
 * Shows the user's dealers near the device's current position and offers actions on each one.
 * readLocation fills the shared latitude and longitude fields. getNearByOutlets,
 * addExistingDealerLocation and pinTrouble (through pointParams) then send those fields, so
 * readLocation must run before pointParams. The nearby list lives in `outlets`, which
 * OutletAdapter reads directly; getNearByOutlets replaces its contents and notifies the adapter.
 * Replies to a pin or a trouble report go through answered, which shows the server's message and
 * reloads the list only after a successful pin. Update and Remark open another screen above this
 * one, passing the dealer and typpe.
 */
package com.calmeto.making.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmeto.ClassGlobal;
import com.calmeto.R;
import com.calmeto.making.activity.ActHome;
import com.calmeto.model.BaseRetroResponse;
import com.calmeto.model.OutletDetails;
import com.calmeto.utils.GPSTracker;
import com.calmeto.utils.MyRetrofit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * DEALER DETAILS: the user's dealers near the current position (getNearByOutlets). From here a new
 * dealer is registered, a listed one updated, pinned at the current position
 * (addExistingDealerLocation), reported as a pin trouble (addDealerPinTroubleShootDetails), or
 * given a remark. The "typpe" argument names the kind of party ("Dealer").
 */
public class FragmentPinLocation extends Fragment {

    /**
     * typpe keeps "Dealer" unless the arguments name another kind; it is used in labels and is
     * passed on to the screens opened from here.
     */
    private String typpe = "Dealer", user_id = "";
    /**
     * A value of 0.0 means "no fix" throughout readLocation and its callers.
     */
    private double latitude, longitude;
    private TextView tvNoDealers;
    private RecyclerView rvNearbyDealers;
    /**
     * Final and shared with OutletAdapter, which indexes it on every bind; its contents are
     * replaced in place, never swapped for a new list.
     */
    private final List<OutletDetails> outlets = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xml_pin_location, container, false);
        // A missing bundle or a missing key leaves the default.
        if (getArguments() != null && getArguments().getString("typpe") != null) {
            typpe = getArguments().getString("typpe");
        }
        SharedPreferences pref = getActivity().getSharedPreferences("vijay", Context.MODE_PRIVATE);
        user_id = pref.getString("user_id", "");

        Button btnNewDealer = view.findViewById(R.id.btnNewDealer);
        // For example, the label reads "Register New Dealer" with the default typpe.
        btnNewDealer.setText("Register New " + typpe);
        // A null outlet means no "list" and no "is_update" in the arguments, so registration
        // starts blank.
        btnNewDealer.setOnClickListener(v -> open(new FragmentDealerRegistration(), null));
        tvNoDealers = view.findViewById(R.id.tvNoDealers);
        rvNearbyDealers = view.findViewById(R.id.rvNearbyDealers);
        rvNearbyDealers.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Set once; later refreshes only notify this adapter.
        rvNearbyDealers.setAdapter(new OutletAdapter());

        // Runs on every view creation, so coming back from an opened screen fetches the list again
        // at the current position.
        getNearByOutlets();
        return view;
    }

    /** Reads the current position: the location helper's fix first, then the tracker's GPS, then network. */
    private boolean readLocation() {
        // Reset first so a fix from an earlier call is never reused when both sources now fail.
        latitude = 0.0;
        longitude = 0.0;
        // The helper held by ActHome is used only when it exists, reports that it can locate, and
        // returns a location.
        if (ActHome.getLocationUsingGoogleApi != null && ActHome.getLocationUsingGoogleApi.canGetLocation()
                && ActHome.getLocationUsingGoogleApi.getLocation() != null) {
            latitude = ActHome.getLocationUsingGoogleApi.getLocation().getLatitude();
            longitude = ActHome.getLocationUsingGoogleApi.getLocation().getLongitude();
        }
        // If either coordinate is exactly 0.0, both are taken again from the tracker.
        if (latitude == 0.0 || longitude == 0.0) {
            // A fresh GPSTracker replaces ActHome's shared one each time this fallback runs.
            ActHome.gpsTracker = new GPSTracker(getActivity());
            // Each coordinate falls back from GPS to network on its own. If only the GPS latitude
            // is non-zero, latitude comes from GPS and longitude from the network.
            latitude = ActHome.gpsTracker.getGPSLatitude() != 0.0 ? ActHome.gpsTracker.getGPSLatitude() : ActHome.gpsTracker.getNetworkLatitude();
            longitude = ActHome.gpsTracker.getGPSLongitude() != 0.0 ? ActHome.gpsTracker.getGPSLongitude() : ActHome.gpsTracker.getNetworkLongitude();
        }
        // True only when both coordinates are non-zero.
        return latitude != 0.0 && longitude != 0.0;
    }

    private void getNearByOutlets() {
        // No request is made without a fix; the reason is shown in the empty-list text.
        if (!readLocation()) {
            showEmpty("Unable to get Current Location.!");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("latitude", String.valueOf(latitude));
        params.put("longitude", String.valueOf(longitude));
        // The dialog is dismissed first in both callbacks, before the isAdded check, so it closes
        // even when the fragment has gone.
        final ProgressDialog progressDialog = ClassGlobal.showLoadingDialog(getActivity());
        MyRetrofit.getRetrofitAPI().getNearByOutlets(params).enqueue(new Callback<BaseRetroResponse<List<OutletDetails>>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<List<OutletDetails>>> call, Response<BaseRetroResponse<List<OutletDetails>>> response) {
                progressDialog.dismiss();
                if (!isAdded()) return;
                // Cleared and refilled only on a reply. On failure the previous list stays and
                // only a toast appears.
                outlets.clear();
                if (response.body() != null && response.body().getStatus() && response.body().getResult() != null) {
                    outlets.addAll(response.body().getResult());
                }
                // Notified before the empty check, so a cleared list is also redrawn as empty.
                rvNearbyDealers.getAdapter().notifyDataSetChanged();
                if (outlets.isEmpty()) {
                    // The server's message is preferred; otherwise the default reads "No Dealer
                    // Found Near You..!".
                    showEmpty(response.body() != null && response.body().getMessage() != null ? response.body().getMessage() : "No " + typpe + " Found Near You..!");
                } else {
                    tvNoDealers.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<List<OutletDetails>>> call, Throwable t) {
                progressDialog.dismiss();
                if (isAdded()) Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showEmpty(String message) {
        tvNoDealers.setText(message);
        tvNoDealers.setVisibility(View.VISIBLE);
    }

    /** Pins a listed dealer at the current position. */
    private void addExistingDealerLocation(OutletDetails outlet) {
        // A pin requires a real fix. Without one it shows a toast and sends nothing.
        if (!readLocation()) {
            Toast.makeText(getActivity(), "Unable to get Current Location.!", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = pointParams(outlet);
        // The resolved address is added only to pins, not to trouble reports.
        params.put("geoAddress", ClassGlobal.getGeoAddress(getActivity(), latitude, longitude));
        final ProgressDialog progressDialog = ClassGlobal.showLoadingDialog(getActivity());
        MyRetrofit.getRetrofitAPI().addExistingDealerLocation(params).enqueue(new Callback<BaseRetroResponse>() {
            @Override
            public void onResponse(Call<BaseRetroResponse> call, Response<BaseRetroResponse> response) {
                progressDialog.dismiss();
                // true asks answered to reload the nearby list when the pin succeeds.
                answered(response.body(), true);
            }

            @Override
            public void onFailure(Call<BaseRetroResponse> call, Throwable t) {
                progressDialog.dismiss();
                // A null body makes answered show the generic error.
                answered(null, false);
            }
        });
    }

    /** Asks why the dealer cannot be pinned and reports it with the current position. */
    private void pinTrouble(OutletDetails outlet) {
        // Built in code to serve as the dialog's only input.
        final EditText etReason = new EditText(getActivity());
        etReason.setHint("Reason *");
        new AlertDialog.Builder(getActivity())
                .setTitle("Pin Trouble: " + outlet.getFldOutletName())
                .setView(etReason)
                .setPositiveButton("Submit", (d, w) -> {
                    String reason = etReason.getText().toString().trim();
                    // An empty reason shows a toast and sends nothing. The dialog still closes, as
                    // AlertDialog buttons do by default, so the reason must be typed again.
                    if (reason.isEmpty()) {
                        Toast.makeText(getActivity(), "Please Enter Reason", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The result is not checked, so the report is sent even without a fix. It then
                    // carries whatever readLocation left, which is 0.0 when no source answered.
                    readLocation();
                    Map<String, String> params = pointParams(outlet);
                    params.put("remark", reason);
                    final ProgressDialog progressDialog = ClassGlobal.showLoadingDialog(getActivity());
                    MyRetrofit.getRetrofitAPI().addDealerPinTroubleShootDetails(params).enqueue(new Callback<BaseRetroResponse<String>>() {
                        @Override
                        public void onResponse(Call<BaseRetroResponse<String>> call, Response<BaseRetroResponse<String>> response) {
                            progressDialog.dismiss();
                            // false: a trouble report never reloads the list.
                            answered(response.body(), false);
                        }

                        @Override
                        public void onFailure(Call<BaseRetroResponse<String>> call, Throwable t) {
                            progressDialog.dismiss();
                            answered(null, false);
                        }
                    });
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Reads the latitude and longitude fields as they are at call time, so readLocation must run
     * first.
     */
    private Map<String, String> pointParams(OutletDetails outlet) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("outlet_id", outlet.getFldOutletId());
        params.put("latitude", String.valueOf(latitude));
        params.put("longitude", String.valueOf(longitude));
        return params;
    }

    /** Toasts the server's message; a successful pin reloads the list. */
    private void answered(BaseRetroResponse body, boolean reload) {
        // Both callers call this from network callbacks, so the fragment may already be detached.
        if (!isAdded()) return;
        if (body == null) {
            Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(getActivity(), body.getMessage(), Toast.LENGTH_SHORT).show();
        // The list is reloaded only when the caller asked for it and the server reported success.
        if (reload && body.getStatus()) getNearByOutlets();
    }

    /** Opens a dealer screen above this one; Back returns here. */
    private void open(Fragment fragment, OutletDetails outlet) {
        Bundle bundle = new Bundle();
        bundle.putString("typpe", typpe);
        // The dealer is passed as a Parcelable under "list" for the opened screen to read.
        if (outlet != null) bundle.putParcelable("list", outlet);
        // Only Update sets "is_update". The Remark screen receives the dealer without this flag,
        // and New registration receives neither.
        if (fragment instanceof FragmentDealerRegistration && outlet != null) bundle.putString("is_update", "yes");
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Enter uses slide_in_left and pop exit uses slide_out_right; the other two transitions
        // have no animation.
        transaction.setCustomAnimations(R.animator.slide_in_left, 0, 0, R.animator.slide_out_right);
        transaction.replace(R.id.content_frame, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private class OutletAdapter extends RecyclerView.Adapter<OutletAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_nearby_dealer, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            OutletDetails outlet = outlets.get(position);
            holder.tvDealerName.setText(outlet.getFldOutletName());
            holder.tvDealerContact.setText(outlet.getFldOutletPerson() + "  " + outlet.getFldOutletperMobile());
            holder.tvDealerDistance.setText(outlet.getDistance() + " km");
            // Listeners are set again on each bind so a recycled row always acts on the dealer now
            // at its position.
            holder.itemView.findViewById(R.id.btnUpdate).setOnClickListener(v -> open(new FragmentDealerRegistration(), outlet));
            holder.itemView.findViewById(R.id.btnPin).setOnClickListener(v -> addExistingDealerLocation(outlet));
            holder.itemView.findViewById(R.id.btnPinTrouble).setOnClickListener(v -> pinTrouble(outlet));
            holder.itemView.findViewById(R.id.btnRemark).setOnClickListener(v -> {
                // The title is set here because the remark screen is opened through the same path
                // as the others.
                getActivity().setTitle("DEALER REMARK");
                open(new FragmentAddRemarkDealer(), outlet);
            });
        }

        @Override
        public int getItemCount() {
            return outlets.size();
        }

        /**
         * Caches only the three text views; the buttons are looked up on every bind.
         */
        class Holder extends RecyclerView.ViewHolder {
            final TextView tvDealerName, tvDealerContact, tvDealerDistance;

            Holder(View itemView) {
                super(itemView);
                tvDealerName = itemView.findViewById(R.id.tvDealerName);
                tvDealerContact = itemView.findViewById(R.id.tvDealerContact);
                tvDealerDistance = itemView.findViewById(R.id.tvDealerDistance);
            }
        }
    }
}
