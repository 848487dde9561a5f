/*
 * Declares the app's server endpoints as a Retrofit interface, which MyRetrofit turns into a
 * proxy. Each method becomes a POST to its path relative to ClassGlobal.Base_Url and returns an
 * unexecuted Call that the caller runs with execute or enqueue. Form methods send a string map as
 * url-encoded fields, and multipart methods send a map of named parts plus unnamed parts the
 * caller builds. Every response type is a wrapper class, so Gson parses it. Some paths are bound
 * by more than one method.
 */
package com.calmeto.utils;

import com.calmeto.model.Bank;
import com.calmeto.model.BannerImages;
import com.calmeto.model.BaseRetroResponse;
import com.calmeto.model.Category;
import com.calmeto.model.CollectionList;
import com.calmeto.model.CollectionWiseTargetAchievement;
import com.calmeto.model.CropSchedule;
import com.calmeto.model.DealerName;
import com.calmeto.model.DealerwiseOutstanding;
import com.calmeto.model.Employee;
import com.calmeto.model.Expense;
import com.calmeto.model.ExpenseParameters;
import com.calmeto.model.Expenses;
import com.calmeto.model.FarmerDetails;
import com.calmeto.model.GlobalRetroResponse;
import com.calmeto.model.Infrastructure;
import com.calmeto.model.Leave;
import com.calmeto.model.LocationRout;
import com.calmeto.model.ModelSpinnerRemark;
import com.calmeto.model.OrderList;
import com.calmeto.model.OrderWiseDispatch;
import com.calmeto.model.OutletDetails;
import com.calmeto.model.PdfLink;
import com.calmeto.model.Product;
import com.calmeto.model.ProductCategory;
import com.calmeto.model.ProductLanguage;
import com.calmeto.model.ProductMaster;
import com.calmeto.model.ProductSpeciality;
import com.calmeto.model.Scheme;
import com.calmeto.model.TargetAchievement;
import com.calmeto.model.Testimonial;
import com.calmeto.model.Vehicle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public interface RetrofitAPI {
    /**
     * Shares the getFarmerDetails path with getFarmerList below. This one reads the payload as a
     * list inside BaseRetroResponse, and the other reads it as GlobalRetroResponse. Retrofit
     * throws IllegalArgumentException for a FieldMap with a null key or value when the request is
     * created, so callers must drop or blank missing fields first.
     */
    @FormUrlEncoded
    @POST("getFarmerDetails")
    Call<BaseRetroResponse<List<FarmerDetails>>> getFramerList(@FieldMap Map<String, String> map);

    /**
     * Each RequestBody in the map is sent as a part named by its key. The unnamed Part gets its
     * name and filename from the caller when it is built.
     */
    @Multipart
    @POST("add_in_out_details")
    Call<BaseRetroResponse<String>> addInoutDetails(@PartMap Map<String, RequestBody> map,
                                                    @Part MultipartBody.Part part
    );

    @FormUrlEncoded
    @POST("pin_location")
    Call<BaseRetroResponse<String>> pin_location(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("addStock")
    Call<BaseRetroResponse<String>> addStock(@FieldMap Map<String, String> map);

    /**
     * Has no parameters, so the POST goes out with an empty body, as with the other argument-free
     * methods.
     */
    @POST("getBankDetails")
    Call<BaseRetroResponse<ArrayList<Bank>>> getBankDetails();

    /**
     * Declared with the raw BaseRetroResponse type, so the payload has no declared element type
     * for Gson to target.
     */
    @FormUrlEncoded
    @POST("addShopInOut")
    Call<BaseRetroResponse> addShopInOut(@FieldMap Map<String, String> map);

    /**
     * Here the map values are Strings, which Retrofit converts into text parts with the scalars
     * converter. Each entry of the array is added as a separate part. A null value in a PartMap
     * also makes Retrofit throw.
     */
    @Multipart
    @POST("submitPaymentDetails")
    Call<BaseRetroResponse> submitPaymentDetails(@PartMap Map<String, String> map,
                                                 @Part MultipartBody.Part[] parts);

    @FormUrlEncoded
    @POST("getProductDetailRates")
    Call<BaseRetroResponse<ArrayList<ProductMaster>>> getProductDetailRates(@FieldMap Map<String, String> hashMap);

    @FormUrlEncoded
    @POST("getProductDetailsByProductId")
    Call<BaseRetroResponse<ArrayList<ProductLanguage>>> getProductDetailsByProductId(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getEmployeeAchievement")
    Call<BaseRetroResponse<TargetAchievement>> getEmployeeAchievement(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getCollectionList")
    Call<BaseRetroResponse<ArrayList<CollectionList>>> getCollectionList(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getCollectionWiseTarget")
    Call<BaseRetroResponse<CollectionWiseTargetAchievement>> getCollectionWiseTarget(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getDealerwiseOutstanding")
    Call<BaseRetroResponse<ArrayList<DealerwiseOutstanding>>> getDealerwiseOutstanding(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getNearByOutlets")
    Call<BaseRetroResponse<List<OutletDetails>>> getNearByOutlets(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getProductSpecialityImages")
    Call<BaseRetroResponse<ArrayList<ProductSpeciality>>> getProductSpecialityImages(@FieldMap Map<String, String> map);

    /**
     * Same path and response type as get_dealer_details_new, so either method gives the same
     * request for the same fields.
     */
    @FormUrlEncoded
    @POST("getTalukaWiseOutletForOrder")
    Call<BaseRetroResponse<ArrayList<DealerName>>> getTalukaWiseOutletForOrder(@FieldMap Map<String, String> params);

    /**
     * The method name differs from its path; the request goes to getProducts.
     */
    @FormUrlEncoded
    @POST("getProducts")
    Call<BaseRetroResponse<ArrayList<ProductCategory>>> getProductsForOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getBannerImages")
    Call<BaseRetroResponse<ArrayList<BannerImages>>> getBannerImages(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getProductsForStock")
    Call<BaseRetroResponse<ArrayList<Category>>> getProductsForStock(@FieldMap Map<String, String> params);

    /**
     * Parses the same path as getFramerList into GlobalRetroResponse, for callers that expect that
     * wrapper's shape.
     */
    @FormUrlEncoded
    @POST("getFarmerDetails")
    Call<GlobalRetroResponse<FarmerDetails>> getFarmerList(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("addFarmerDetails")
    Call<BaseRetroResponse<String>> addFarmerDetails(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("addFarmerRemark")
    Call<BaseRetroResponse<String>> addFarmerRemark(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getLeaveDetails")
    Call<BaseRetroResponse<ArrayList<Leave>>> getLeaveDetails(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getAssignedLeaveList")
    Call<BaseRetroResponse<ArrayList<Leave>>> getAssignedLeaveList(@FieldMap Map<String, String> params);

    /**
     * Sends no fields, unlike the other Leave methods above, which take a form map.
     */
    @POST("getLeaveType")
    Call<BaseRetroResponse<ArrayList<Leave>>> getLeaveType();

    @FormUrlEncoded
    @POST("getTalukaWiseOutletForOrder")
    Call<BaseRetroResponse<ArrayList<DealerName>>> get_dealer_details_new(@FieldMap Map<String, String> hashMap);

    @FormUrlEncoded
    @POST("addLeaveDetails")
    Call<BaseRetroResponse> addLeaveDetails(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getCropsSchedule")
    Call<BaseRetroResponse<ArrayList<CropSchedule>>> getCropsSchedule(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getSchemes")
    Call<BaseRetroResponse<ArrayList<Scheme>>> getSchemes(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getDispatchDetails")
    Call<BaseRetroResponse<ArrayList<OrderWiseDispatch>>> getDispatchDetails(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getExpenseParameters")
    Call<BaseRetroResponse<ArrayList<ExpenseParameters>>> getExpenseParameters(@FieldMap Map<String, String> map);

    /**
     * Returns the same ExpenseParameters model as getExpenseParameters, so callers can share one
     * adapter for both lists.
     */
    @FormUrlEncoded
    @POST("getRejectedExpenseDates")
    Call<BaseRetroResponse<ArrayList<ExpenseParameters>>> getRejectedExpenseDates(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("checkExpenseInserted")
    Call<BaseRetroResponse<String>> checkExpenseInserted(@FieldMap Map<String, String> map);

    /**
     * An ArrayList of parts is accepted because Retrofit treats any Iterable of MultipartBody.Part
     * as a sequence of parts, just like the arrays used elsewhere.
     */
    @Multipart
    @POST("add_expense_details")
    Call<BaseRetroResponse<String>> add_expense_details(@PartMap Map<String, RequestBody> map,
                                                        @Part ArrayList<MultipartBody.Part> parts);

    @FormUrlEncoded
    @POST("getExpenses")
    Call<GlobalRetroResponse<Expenses>> getExpenses(@FieldMap Map<String, String> map);

    @POST("getFarmerTestimonial")
    Call<BaseRetroResponse<ArrayList<Testimonial>>> getFarmerTestimonial();

    /**
     * Shares the Expense model with getMonthlyFuelLimit; only the path decides which limit comes
     * back.
     */
    @FormUrlEncoded
    @POST("getMonthlyExpenseLimit")
    Call<BaseRetroResponse<Expense>> getMonthlyExpenseLimit(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getMonthlyFuelLimit")
    Call<BaseRetroResponse<Expense>> getMonthlyFuelLimit(@FieldMap Map<String, String> map);

    /**
     * The response is parsed as Leave items.
     */
    @FormUrlEncoded
    @POST("checkExpenseStatus")
    Call<BaseRetroResponse<ArrayList<Leave>>> checkExpenseStatus(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getVehicleType")
    Call<BaseRetroResponse<ArrayList<Vehicle>>> getVehicleType(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getUserWiseLocationDetails")
    Call<BaseRetroResponse<LocationRout>> getUserWiseLocationDetails(@FieldMap Map<String, String> params);


    /**
     * Order fields go as String parts through the scalars converter, and each element of the array
     * is added as one more part.
     */
    @Multipart
    @POST("placeOrder")
    Call<BaseRetroResponse<String>> placeOrder(@PartMap Map<String, String> params, @Part MultipartBody.Part[] part);


    @FormUrlEncoded
    @POST("getProductStock")
    Call<BaseRetroResponse<ArrayList<Product>>> getProductStock(@FieldMap Map<String, String> params);

    /**
     * The path is spelled exactly as the method name, so renaming either must keep the server path
     * unchanged.
     */
    @FormUrlEncoded
    @POST("getInfastructure")
    Call<BaseRetroResponse<Infrastructure>> getInfastructure(@FieldMap Map<String, String> map);


    /**
     * Raw wrapper type, like the other location posts below, so callers only inspect the wrapper
     * and no typed payload is declared.
     */
    @FormUrlEncoded
    @POST("addGpsInfo")
    Call<BaseRetroResponse> addGpsInfo(@FieldMap Map<String, String> map);

    @POST("getRemarkList")
    Call<BaseRetroResponse<ArrayList<ModelSpinnerRemark>>> getRemarkList();

    /**
     * The payload is a single PdfLink object rather than a list.
     */
    @FormUrlEncoded
    @POST("getOrderListPdf")
    Call<BaseRetroResponse<PdfLink>> getOrderListPdf(@FieldMap Map<String, String> map);


    @FormUrlEncoded
    @POST("getOrderList")
    Call<BaseRetroResponse<ArrayList<OrderList>>> getOrderList(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("addLocation")
    Call<BaseRetroResponse> addLocation(@FieldMap Map<String, String> map);


    @POST("getEmployeeList")
    Call<BaseRetroResponse<ArrayList<Employee>>> getEmployeeList();


    @FormUrlEncoded
    @POST("addExistingDealerLocation")
    Call<BaseRetroResponse> addExistingDealerLocation(@FieldMap Map<String, String> map);


    /**
     * The form fields sent here are chosen by the caller; the String payload is whatever text the
     * server puts in the wrapper.
     */
    @FormUrlEncoded
    @POST("updateNotificationId")
    Call<BaseRetroResponse<String>> updateNotificationId(@FieldMap Map<String, String> map);


    @FormUrlEncoded
    @POST("deleteNotificationById")
    Call<BaseRetroResponse<String>> deleteNotificationById(@FieldMap Map<String, String> map);

    /**
     * Like the other form posts, the request is built lazily, so a bad map only fails when the
     * Call is executed or enqueued.
     */
    @FormUrlEncoded
    @POST("addDealerPinTroubleShootDetails")
    Call<BaseRetroResponse<String>> addDealerPinTroubleShootDetails(@FieldMap Map<String, String> map);

}
