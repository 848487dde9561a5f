/*
 * Lists the logged-in user's notifications, fetched with a Volley POST, and lets the user delete
 * them one at a time through Retrofit. On view creation, init first sends any entries in ActHome's
 * static notificationsArrayUpdate list to the server and clears that list when the server reports
 * success. It then reads the user id, type and login flag from shared preferences and requests the
 * list. parseResponse fills notificationsArrayList, which the inner adapter reads directly; an
 * empty result or a failed request pops this fragment off the back stack. A confirmed delete
 * reloads the whole list on success.
 */
package com.calmeto.making.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calmeto.ClassGlobal;
import com.calmeto.R;
import com.calmeto.making.activity.ActHome;
import com.calmeto.model.BaseRetroResponse;
import com.calmeto.model.Notifications;
import com.calmeto.utils.App;
import com.calmeto.utils.ClassConnectionDetector;
import com.calmeto.utils.MyRetrofit;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class FragmentNotifications extends Fragment {

    TextView tvNoRecords;
    ImageView ivFragmentHeader;
    TextView tvHeaderText;
    RecyclerView recyclerView;
    View rootview;
    /**
     * Backing list shared by parseResponse and the adapter. It is cleared and refilled on each
     * load, so adapter positions index into its current contents.
     */
    ArrayList<Notifications> notificationsArrayList = new ArrayList<>();
    String userId, userType;
    boolean isLogin;
    String count;
    ClassConnectionDetector cd;
    ImageView imgShare;

    public FragmentNotifications() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_notifications, container, false);
        init();
        return rootview;
    }

    public void init() {
        cd = new ClassConnectionDetector(getActivity());
        // Pending entries from ActHome are sent only when that list is non-empty and the device is
        // online. Otherwise they stay in the static list until init runs again.
        if (ActHome.notificationsArrayUpdate != null && ActHome.notificationsArrayUpdate.size() > 0) {
            count = String.valueOf(notificationsArrayList.size());
            if (cd.isConnectingToInternet()) {
                updateNotificationId();
            }
        }
        // Reads the same private preferences the login screen writes. Missing keys fall back to
        // empty strings and false.
        SharedPreferences pref = getActivity().getSharedPreferences("vijay", Context.MODE_PRIVATE);
        userId = pref.getString("user_id", "");
        userType = pref.getString("user_type", "");
        isLogin = pref.getBoolean("is_login", false);

        recyclerView = rootview.findViewById(R.id.recyclerView);
        tvNoRecords = rootview.findViewById(R.id.tvNoRecords);

        // Starts in the empty state. Only a non-empty parse switches to the list; when offline
        // nothing is requested, so this state remains.
        tvNoRecords.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        if (cd.isConnectingToInternet()) {
            getNotificationList();
        }
    }

    /**
     * POSTs userId, userType and isLogin (sent as "true" or "false") and hands the raw body to
     * parseResponse. init calls it, and so does each successful delete.
     */
    private void getNotificationList() {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading Notifications...");
        dialog.setCancelable(false);
        dialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "getNotificationList", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                // isAdded stops the handler if the fragment was detached while the request was in
                // flight, when getActivity would return null.
                if (!isAdded()) return;
                parseResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                if (!isAdded()) return;
                // A network or server error pops this fragment, returning the user to the previous
                // screen.
                getActivity().getSupportFragmentManager().popBackStack();
                Toast.makeText(getActivity(), "Internal server error..\nPlease try again..", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", userId);
                params.put("userType", userType);
                params.put("isLogin",String.valueOf(isLogin));
                return params;
            }
        };
        // 25-second timeout per attempt, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = App.requestQueue(getActivity());
        requestQueue.add(request);
    }

    /**
     * Serialises the whole pending Notifications list with Gson into a JSON array string and sends
     * it as the single field updateNotificationIdArray. The static list is cleared only on a
     * success status, so after a failure the same entries are sent again the next time init runs.
     */
    private void updateNotificationId() {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();
        try {
            Gson gson = new Gson();
            JsonElement ele = gson.toJsonTree(ActHome.notificationsArrayUpdate,
                    new TypeToken<List<Notifications>>() {
                    }.getType());
            JsonArray jsonArray = ele.getAsJsonArray();
            HashMap<String, String> params = new HashMap<>();
            params.put("updateNotificationIdArray", jsonArray.toString());

            MyRetrofit.getRetrofitAPI().updateNotificationId(params).enqueue(new Callback<BaseRetroResponse<String>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<String>> call, retrofit2.Response<BaseRetroResponse<String>> response) {
                    dialog.dismiss();
                    if (!isAdded()) return;
                    try {
                        if (null != response.body() && response.body().getStatus()) {
                            ActHome.notificationsArrayUpdate.clear();
                        } else {
                            // When the status is false, the server's own message is shown.
                            Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<String>> call, Throwable t) {
                    dialog.dismiss();
                    if (!isAdded()) return;
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            // Catches errors from serialising or building the call, and dismisses the dialog so it
            // cannot stay on screen.
            dialog.dismiss();
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Expects a top-level JSON array of objects. Each object carries fld_notification_id,
     * fld_title, fld_message, notificationDate and notificationTime as strings. A missing key or a
     * non-array body throws; the catch shows a toast, and entries parsed before the bad one stay
     * in the list.
     */
    private void parseResponse(String s) {
        try {
            // Cleared first so a reload after a delete does not duplicate entries.
            notificationsArrayList.clear();
            JSONArray array = new JSONArray(s);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Notifications notifications = new Notifications();
                notifications.setFld_notification_id(object.getString("fld_notification_id"));
                notifications.setFld_title(object.getString("fld_title"));
                notifications.setFld_message(object.getString("fld_message"));
                notifications.setNotificationDate(object.getString("notificationDate"));
                notifications.setNotificationTime(object.getString("notificationTime"));
                notificationsArrayList.add(notifications);
            }
            if (notificationsArrayList.size() > 0) {
                tvNoRecords.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // A new adapter and layout manager are attached on every non-empty load, replacing
                // any earlier ones.
                RecyclerViewAdapterGrid adapter = new RecyclerViewAdapterGrid(getActivity());
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                // An empty array closes the screen instead of showing the no-records text.
                getActivity().getSupportFragmentManager().popBackStack();
                Toast.makeText(getActivity(), "No notifications found..!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Internal Server Error.!\nPlease Try Later.!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends one id as notificationId. On a success status it shows the server's message and
     * reloads the list. If the reload returns an empty array because the last entry was deleted,
     * parseResponse pops the screen. A false status only dismisses the dialog.
     */
    private void deleteNotificationById(String notificationId) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Deleting..!!");
        dialog.setCancelable(false);
        dialog.show();
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("notificationId", notificationId);
            MyRetrofit.getRetrofitAPI().deleteNotificationById(map).enqueue(new Callback<BaseRetroResponse<String>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<String>> call, retrofit2.Response<BaseRetroResponse<String>> response) {
                    dialog.dismiss();
                    if (!isAdded()) return;
                    try {
                        if (null != response.body() && response.body().getStatus()) {
                            Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                            getNotificationList();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<String>> call, Throwable t) {
                    dialog.dismiss();
                    if (!isAdded()) return;
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            dialog.dismiss();
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds no copy of the data and reads the fragment's notificationsArrayList directly, so any
     * change to that list needs a notify call or a new adapter.
     */
    public class RecyclerViewAdapterGrid extends RecyclerView.Adapter<RecyclerViewHolder> {
        private Context context;

        public RecyclerViewAdapterGrid(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return notificationsArrayList != null ? notificationsArrayList.size() : 0;
        }

        @Override
        public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {
            // Serial numbers are 1-based: position 0 shows 1.
            holder.tv_sr_no.setText(String.valueOf(position + 1));
            holder.tv_noti_date.setText(notificationsArrayList.get(position).getNotificationDate() + " " + notificationsArrayList.get(position).getNotificationTime());
            holder.tv_noti_title.setText(notificationsArrayList.get(position).getFld_title());
            holder.tv_noti.setText(notificationsArrayList.get(position).getFld_message());
            // The position captured at bind time is used when the user confirms, so the delete
            // targets whatever entry sits at that index in the list at that moment.
            holder.ivDeleteNotification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                // Yes deletes the entry at the captured position, and No does
                                // nothing. The dialog cannot be cancelled, so one of the two must
                                // be chosen.
                                case DialogInterface.BUTTON_POSITIVE:
                                    deleteNotificationById(notificationsArrayList.get(position).getFld_notification_id());
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Are you want to delete?").setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).setCancelable(false).setTitle("Exit").show();
                }
            });
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_notifications, parent, false);
            return new RecyclerViewHolder(itemView);
        }

        @Override
        public int getItemViewType(int position) {
            // Using the position as the view type gives every row its own type, so RecyclerView
            // never recycles a holder across different positions.
            return position;
        }

    }

    class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView tv_sr_no;
        TextView tv_noti_date;
        TextView tv_noti_title;
        EditText tv_noti;
        ImageView ivDeleteNotification;
        View view;

        RecyclerViewHolder(View v) {
            super(v);

            tv_sr_no = v.findViewById(R.id.tv_sr_no);
            tv_noti_date = v.findViewById(R.id.tv_noti_date);
            tv_noti_title = v.findViewById(R.id.tv_noti_title);
            tv_noti = v.findViewById(R.id.tv_noti);
            ivDeleteNotification = v.findViewById(R.id.ivDeleteNotification);

            view = v;
        }
    }
}
