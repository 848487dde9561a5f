/*
 * Groups helpers around location tracking and uploads. They read and clear the stored location
 * rows, build multipart file parts, broadcast a new position, show a shared loading dialog and
 * post shop in/out events. The instance methods use the location DAO, which only the Context
 * constructor obtains from the App's DAO session. The other helpers are static or take their own
 * Context. The broadcast and shop in/out helpers write to the same jdoe preferences file.
 */
package com.calmeto.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.calmeto.ClassGlobal;
import com.calmeto.R;
import com.calmeto.greendaodb.TblLocationMaster;
import com.calmeto.greendaodb.TblLocationMasterDao;
import com.calmeto.model.BaseRetroResponse;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Utilities {

    Context mContext;

    private static ProgressDialog progressDialog;

    TblLocationMasterDao tblLocationMasterDao;

    /**
     * Leaves the DAO null. getLocationRouteHistory then catches the failure and returns an empty
     * string, and truncateDatabase catches it and deletes nothing.
     */
    public Utilities() {
    }

    public Utilities(Context context) {
        mContext = context;
        // Casts the application context to App, so this constructor needs that application class.
        tblLocationMasterDao = ((App) mContext.getApplicationContext()).getDaoSession().getTblLocationMasterDao();
    }

    /**
     * Serialises every stored location row with Gson into one JSON array string, for example "[]"
     * for an empty table. Any failure returns an empty string instead.
     */
    public String getLocationRouteHistory() {
        String json = "";
        try {
            List<TblLocationMaster> mMasterList = tblLocationMasterDao.queryBuilder().list();

            Gson gson = new Gson();
            JsonElement element = gson.toJsonTree(mMasterList,
                    new TypeToken<List<TblLocationMaster>>() {
                    }.getType());

            json = element.getAsJsonArray().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Deletes every location row, so a later getLocationRouteHistory returns "[]".
     */
    public void truncateDatabase() {
        try {
            tblLocationMasterDao.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compresses the image at filePath into a new file and wraps it as a form part named partName,
     * using the compressed file's name. Returns null if compression or reading throws an
     * IOException.
     */
    public static MultipartBody.Part prepareFilePart(Context context, String partName, String filePath) {
        try {
            File file = new Compressor(context).compressToFile(new File(filePath));
            // create RequestBody instance from file, typed by its extension when that is known
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()));
            RequestBody requestFile =
                    RequestBody.create(
                            mimeType != null ? MediaType.parse(mimeType) : null,
                            file);

            // MultipartBody.Part is used to send also the actual file name
            return MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Saves the position as strings in the jdoe preferences and broadcasts it as doubles under the
     * app's broadcast action. It then zeroes the request counters and clears the flag in
     * GetLocationUsingGoogleApi.
     */
    public void broadcastLocation(Context context, double latitude, double longitude) {
        try {

            SharedPreferences.Editor editor = context.getSharedPreferences("jdoe", Context.MODE_PRIVATE).edit();
            editor.putString("currentLatitude", String.valueOf(latitude));
            editor.putString("currentLongitude", String.valueOf(longitude));
            editor.commit();

            Intent intent = new Intent();
            intent.setAction(ClassGlobal.BROADCAST_NAME);
            intent.putExtra("latitude", latitude);
            intent.putExtra("longitude", longitude);
            context.sendBroadcast(intent);
            GetLocationUsingGoogleApi.locationCallCount = 0;
            GetLocationUsingGoogleApi.locationRequestCount = 0;
            GetLocationUsingGoogleApi.checkLocationForCount = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The static field keeps only the latest dialog, so dismissProgressDialog closes that one. The
     * dialog cannot be cancelled by the user and stays until dismissed.
     */
    public static void showProgressDialog(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("Loading please wait..");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        try {
            // The null check covers a dismiss call made before any dialog was shown.
            if (null != progressDialog) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts asynchronously and returns at once. On HTTP 200 with a true status, the server message
     * is stored as lastShopInOutStatus through apply. Failed calls change nothing.
     */
    public static void addShopInOut(Context context, Map<String, String> map) {
        try {
            MyRetrofit.getRetrofitAPI().addShopInOut(map).enqueue(new Callback<BaseRetroResponse>() {
                @Override
                public void onResponse(Call<BaseRetroResponse> call, Response<BaseRetroResponse> response) {
                    try {
                        if (response.body() != null && response.code() == 200) {
                            BaseRetroResponse baseRetroResponse = response.body();
                            if (baseRetroResponse.getStatus()) {
                                SharedPreferences preferences = context.getSharedPreferences("jdoe", Context.MODE_PRIVATE);
                                preferences.edit().putString("lastShopInOutStatus", baseRetroResponse.getMessage()).apply();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse> call, Throwable t) {
                }
            });
        } catch (Exception ignored) {
        }
    }
}
