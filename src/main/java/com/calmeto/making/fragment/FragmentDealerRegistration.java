/*
 * Drives a form that registers a new dealer or edits an existing one, then posts it with the
 * device's current location. onCreateView builds the form, fills the state, district and taluka
 * spinners from the server, and in edit mode pre-fills every field from the "list" argument. A
 * valid submit goes through requestLocationAndSubmit, which registers localBroadcastReceiver,
 * shows a timed location dialog and starts location updates. The first broadcast after that is
 * passed to submit_new_outlet_details (Retrofit) or update_outlet_details (Volley).
 * callSubmitFunction, the shared latitude/longitude fields and the last submitted coordinates kept
 * in shared preferences link these steps across calls.
 */
package com.calmeto.making.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calmeto.ClassGlobal;
import com.calmeto.R;
import com.calmeto.location.UpdateBackgroundLocation;
import com.calmeto.making.activity.ActHome;
import com.calmeto.model.BaseRetroResponse;
import com.calmeto.model.ModelSpinnerDistrict;
import com.calmeto.model.ModelSpinnerRemark;
import com.calmeto.model.ModelSpinnerState;
import com.calmeto.model.ModelSpinnerTaluka;
import com.calmeto.model.OutletDetails;
import com.calmeto.utils.App;
import com.calmeto.utils.BatteryUtils;
import com.calmeto.utils.ClassConnectionDetector;
import com.calmeto.utils.DateTimeUtils;
import com.calmeto.utils.GPSTracker;
import com.calmeto.utils.GetLocationUsingGoogleApi;
import com.calmeto.utils.MyRetrofit;
import com.calmeto.utils.NetworkUtils;
import com.calmeto.utils.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Implements DateTimeUtils.SetDateTime only so it can pass itself to the DateTimeUtils
 * constructor. Both callbacks are empty, and the date fields get their text through
 * setDateOfBirthDate instead.
 */
public class FragmentDealerRegistration extends Fragment implements DateTimeUtils.SetDateTime{

    ClassConnectionDetector cd;
    ProgressDialog dialog;
    View rootview;
    Button btn_submit;
    EditText et_outlet_name,et_contact_person,et_mobile_no2,
            et_email,et_address,et_remark,etFollowUpDate,etGstNo,etDealerDob,et_mobile_no,etDealerAnniversaryDate;
    Spinner spinner_dist_name,spinner_taluka_name,spinnerRemark,spinner_state_name,spFollowType;
    ImageView ivFragmentHeader;
    TextView tvHeaderText;
    OutletDetails outletDetails;
    SweetAlertDialog pDialog;
    String remarkTypeName,remarkTypeId = "";
    TelephonyManager telephonyManager;
    /**
     * Set only at the end of requestLocationAndSubmit and cleared by the receiver. A location
     * broadcast triggers a submit only while this is true.
     */
    private boolean callSubmitFunction = false;
    /**
     * Number of seconds showDialog waits for a location broadcast before it gives up. It is read
     * from preferences and defaults to 30.
     */
    int locationTryTimeout;

    /**
     * These lists back the spinner adapters directly, so the listeners and parsers edit them in
     * place and then notify the adapter. Index 0 of the district and state lists is always a
     * placeholder with id "0", which is the value validation rejects.
     */
    private ArrayList<ModelSpinnerDistrict> districtList = new ArrayList<>();
    private ArrayList<ModelSpinnerTaluka> talukaList = new ArrayList<>();
    private ArrayList<ModelSpinnerState> stateList = new ArrayList<>();
    private ArrayList<ModelSpinnerRemark> remarkList = new ArrayList<>();
    private ArrayAdapter<ModelSpinnerDistrict> arrayadapter_district;
    private ArrayAdapter<ModelSpinnerState> arrayadapter_state;
    private ArrayAdapter<ModelSpinnerTaluka> arrayadapter_taluka;
    ArrayAdapter<ModelSpinnerRemark> remarkArrayAdapter;
    private ArrayAdapter<String> arrayAdapterFollowUp;

    // PIN LOCATION VARIABLES
    String str_outlet_name = "", str_contact_person = "",str_mobile_no = "",str_gst_no = "",str_mobile_no2 = "",
            str_address = "",str_district= "", str_taluka= "",str_remark="",
            str_email="",str_state="",strDealerDob="",strDealerAnniversaryDate="";

    /**
     * Values of the record being edited, taken from the "list" argument. Nulls become "". They
     * pre-fill the form and pick the spinner rows in edit mode. fld_outlet_id is sent only by the
     * update request.
     */
    String fld_outlet_id = "", fld_outlet_name = "",fld_outlet_person = "",fld_outletper_mobile = "",fld_gst_no="",
            fld_outlet_address = "",fld_outlet_district= "",fld_outlet_taluka= "",fld_latitude="",
            fld_longitude = "",is_update = "", fld_outlet_state="",fld_outlet_mobile = "", fld_outletper_email="",fldDob="",fldDealerAnniversaryDate;

    /**
     * Stays "0" when the preferences do not mark the user as logged in. The value is sent as
     * user_id in every request.
     */
    String user_id = "0", user_name;
    DatePickerDialog picker;
    /**
     * Last coordinates read by getLocation. showDialog broadcasts them when its timeout fires, so
     * they may be 0.0 if no fix was ever read.
     */
    double latitude = 0.0, longitude = 0.0;
    /**
     * Set to "NEW" by requestLocationAndSubmit before any submit and sent only by the insert
     * request.
     */
    String strRegistrationType = "";
    int flag = 0;
    private String regEx = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    Calendar calendar;

    /**
     * Filled from the insert response message, the part after the dash, and handed to
     * UpdateBackgroundLocation.
     */
    String dailyTranId = "0";
    /**
     * Together these schedule the location timeout in showDialog. The receiver removes the pending
     * runnable as soon as a broadcast arrives.
     */
    private Handler pdCanceller;
    private Runnable progressRunnable;
    int mYear;
    int mMonth;
    int mDay;

    Calendar myCalendar;
    Utilities utilities;

    private DateTimeUtils dateTimeUtils;

    /**
     * Request code passed to enableGps when GPS is off.
     */
    public static final int REQUEST_ID = 222;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_outlet_details, container, false);

        calendar = Calendar.getInstance();
        // The fragment passes itself as the SetDateTime callback, but its setDate and setTime do
        // nothing.
        dateTimeUtils = new DateTimeUtils(getActivity(), getActivity(), this);

        getActivity().setTitle("DEALER REGISTRATION");
        cd = new ClassConnectionDetector(getActivity());

        Bundle bundle = getArguments();

        SharedPreferences pref = getActivity().getSharedPreferences("vijay", Context.MODE_PRIVATE);
        boolean is_login = pref.getBoolean("is_login", false);
        // If the key has never been stored, the default gives a 30-second location wait.
        locationTryTimeout = pref.getInt("locationTryTimeout", 30);
        utilities = new Utilities(getActivity());
        if (is_login) {
            user_id = pref.getString("user_id", "");
            user_name = pref.getString("user_name", "");
        }
        // Called early so the shared GPS tracker and the Google location helper exist before any
        // submit. Both are read later.
        getLocation();

        // Remarks load only when online. Offline, spinnerRemark has no adapter and str_remark
        // stays "" when sent.
        if (cd.isConnectingToInternet()) {
            getRemark();
        }

        // Initialization
        et_outlet_name = rootview.findViewById(R.id.et_outlet_name);
        et_contact_person = rootview.findViewById(R.id.et_contact_person);
        et_mobile_no = rootview.findViewById(R.id.et_mobile_no);
        et_mobile_no2 = rootview.findViewById(R.id.et_mobile_no2);
        et_email = rootview.findViewById(R.id.et_email);
        etDealerDob = rootview.findViewById(R.id.etDealerDob);
        etDealerAnniversaryDate = rootview.findViewById(R.id.etDealerAnniversaryDate);
        etGstNo = rootview.findViewById(R.id.etGstNo);
        et_address = rootview.findViewById(R.id.et_address);
        spinner_dist_name = rootview.findViewById(R.id.spinner_dist_name);
        spinner_taluka_name = rootview.findViewById(R.id.spinner_taluka_name);
        spinner_state_name = rootview.findViewById(R.id.spinner_state_name);
        spinnerRemark = rootview.findViewById(R.id.spinnerRemark);
        et_remark = rootview.findViewById(R.id.et_remark);
        // The remark text box is visible for new registrations. Edit mode hides it below, and that
        // also skips its validation.
        et_remark.setVisibility(View.VISIBLE);
        etFollowUpDate = rootview.findViewById(R.id.etFollowUpDate);
        spFollowType = rootview.findViewById(R.id.spFollowType);
        tbFollowUpDate = rootview.findViewById(R.id.tbFollowUpDate);
        tbFollowUpType = rootview.findViewById(R.id.tbFollowUpType);

        // The follow-up date defaults to today in dd-MM-yyyy, so a user who never opens the picker
        // still sends a date.
        final Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        etFollowUpDate.setText(dateFormat.format(cal.getTime()));
        etFollowUpDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectDate(etFollowUpDate);
            }
        });

        // Date of birth and anniversary both use the same DateTimeUtils picker, which writes
        // straight into the given field.
        etDealerDob.setOnClickListener(view -> dateTimeUtils.setDateOfBirthDate(etDealerDob));

        etDealerAnniversaryDate.setOnClickListener(view -> dateTimeUtils.setDateOfBirthDate(etDealerAnniversaryDate));

        telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        arrayadapter_district = new ArrayAdapter<ModelSpinnerDistrict>(getActivity(), R.layout.spinner_dropdown, districtList);
        arrayadapter_district.setDropDownViewResource(R.layout.spinner_dropdown);
        arrayadapter_state = new ArrayAdapter<ModelSpinnerState>(getActivity(), R.layout.spinner_dropdown, stateList);
        arrayadapter_state.setDropDownViewResource(R.layout.spinner_dropdown);
        // Seeds each spinner with a placeholder row whose id is "0". The district placeholder
        // carries its own one-row taluka list, so choosing it resets the taluka spinner to "Select
        // Taluka *".
        ArrayList<ModelSpinnerTaluka> temp_taluka2 = new ArrayList<>();
        temp_taluka2.add(new ModelSpinnerTaluka("0", "Select Taluka *"));
        districtList.clear();
        districtList.add(new ModelSpinnerDistrict("0", "Select District *", temp_taluka2));
        stateList.clear();
        stateList.add(new ModelSpinnerState("0", "Select State *"));
        arrayadapter_taluka = new ArrayAdapter<ModelSpinnerTaluka>(getActivity(), R.layout.spinner_dropdown, talukaList);
        arrayadapter_taluka.setDropDownViewResource(R.layout.spinner_dropdown);
        spinner_state_name.setAdapter(arrayadapter_state);
        spinner_dist_name.setAdapter(arrayadapter_district);
        spinner_taluka_name.setAdapter(arrayadapter_taluka);

        arrayadapter_district = new ArrayAdapter<ModelSpinnerDistrict>(getActivity(), R.layout.spinner_dropdown, districtList);
        arrayadapter_taluka = new ArrayAdapter<ModelSpinnerTaluka>(getActivity(), R.layout.spinner_dropdown, talukaList);
        arrayadapter_state = new ArrayAdapter<ModelSpinnerState>(getActivity(), R.layout.spinner_dropdown, stateList);

        // The follow-up type spinner holds plain strings. The selected text is sent as-is in
        // followUpType.
        arrayAdapterFollowUp = new ArrayAdapter<String>(getActivity(), R.layout.spinner_dropdown);
        arrayAdapterFollowUp.setDropDownViewResource(R.layout.spinner_dropdown);

        arrayAdapterFollowUp.add(FOLLOWUP_TYPE.Visit);
        arrayAdapterFollowUp.add(FOLLOWUP_TYPE.Phone);
        arrayAdapterFollowUp.add(FOLLOWUP_TYPE.Mail);
        spFollowType.setAdapter(arrayAdapterFollowUp);

        // Every field copied from the record is null- or empty-checked and becomes "". str_state,
        // str_district and str_taluka are seeded too, so an edit sends the old ids unless a
        // spinner changes them.
        if (bundle != null) {
            outletDetails = bundle.getParcelable("list");
            if (outletDetails!=null){

                fld_outlet_id = (outletDetails.getFldOutletId()!=null && !outletDetails.getFldOutletId().isEmpty()) ? outletDetails.getFldOutletId() : "" ;
                fld_outlet_name = (outletDetails.getFldOutletName()!=null && !outletDetails.getFldOutletName().isEmpty()) ? outletDetails.getFldOutletName() : "" ;
                fld_outlet_person = (outletDetails.getFldOutletPerson()!=null && !outletDetails.getFldOutletPerson().isEmpty()) ? outletDetails.getFldOutletPerson() : "" ;
                fld_outletper_mobile = (outletDetails.getFldOutletperMobile()!=null && !outletDetails.getFldOutletperMobile().isEmpty()) ? outletDetails.getFldOutletperMobile() : "" ;
                fld_outlet_mobile = (outletDetails.getFldOutletMobile()!=null && !outletDetails.getFldOutletMobile().isEmpty()) ? outletDetails.getFldOutletMobile() : "" ;
                fld_outletper_email = (outletDetails.getFldOutletperEmail()!=null && !outletDetails.getFldOutletperEmail().isEmpty()) ? outletDetails.getFldOutletperEmail() : "" ;
                fld_gst_no = (outletDetails.getFldGstNo()!=null && !outletDetails.getFldGstNo().isEmpty()) ? outletDetails.getFldGstNo() : "" ;
                fld_outlet_address = (outletDetails.getFldOutletAddress()!=null && !outletDetails.getFldOutletAddress().isEmpty()) ? outletDetails.getFldOutletAddress() : "" ;
                str_state = fld_outlet_state = (outletDetails.getFldOutletState()!=null && !outletDetails.getFldOutletState().isEmpty()) ? outletDetails.getFldOutletState() : "" ;
                str_district = fld_outlet_district = (outletDetails.getFldOutletDistrict()!=null && !outletDetails.getFldOutletDistrict().isEmpty()) ? outletDetails.getFldOutletDistrict() : "" ;
                str_taluka = fld_outlet_taluka = (outletDetails.getFldOutletTaluka()!=null && !outletDetails.getFldOutletTaluka().isEmpty()) ? outletDetails.getFldOutletTaluka() : "" ;
                fld_latitude = (outletDetails.getFldLatitude()!=null && !outletDetails.getFldLatitude().isEmpty()) ? outletDetails.getFldLatitude() : "" ;
                fld_longitude = (outletDetails.getFldLongitude()!=null && !outletDetails.getFldLongitude().isEmpty()) ? outletDetails.getFldLongitude() : "" ;
                fldDob = outletDetails.getFldDob()!=null && !outletDetails.getFldDob().isEmpty() ? outletDetails.getFldDob() : "" ;
                fldDealerAnniversaryDate = outletDetails.getFld_anniversary_date()!=null && !outletDetails.getFld_anniversary_date().isEmpty() ? outletDetails.getFld_anniversary_date() : "" ;
                // Read only when a record is present. For a new registration is_update keeps its
                // initial "", and every "yes" check below then fails.
                is_update = bundle.getString("is_update");
            }
        }

        // Submit
        btn_submit = rootview.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the trimmed text of every field at click time. These values are what the
                // later asynchronous submit sends, even if the user edits the form while the
                // location is being fetched.
                str_outlet_name = et_outlet_name.getText().toString().trim();
                str_contact_person = et_contact_person.getText().toString().trim();
                str_gst_no = etGstNo.getText().toString().trim();
                str_mobile_no = et_mobile_no.getText().toString().trim();
                str_mobile_no2 = et_mobile_no2.getText().toString().trim();
                str_email = et_email.getText().toString().trim();
                str_address = et_address.getText().toString().trim();
                strDealerDob = etDealerDob.getText().toString().trim();
                strDealerAnniversaryDate = etDealerAnniversaryDate.getText().toString().trim();

                // A spinner with no adapter or no rows returns null here. The id then stays "0"
                // and fails the same check as the placeholder.
                ModelSpinnerState itemState = (ModelSpinnerState) spinner_state_name.getSelectedItem();
                String itemIdState = "0";
                if (itemState != null) {
                    itemIdState = itemState.getState_id();
                }

                ModelSpinnerDistrict item = (ModelSpinnerDistrict) spinner_dist_name.getSelectedItem();
                String itemId = "0";
                if (item != null) {
                    itemId = item.getDistrict_id();
                }

                ModelSpinnerTaluka selectedItem = (ModelSpinnerTaluka) spinner_taluka_name.getSelectedItem();
                String itemIdTaluka = "0";
                if (selectedItem != null) {
                    itemIdTaluka = selectedItem.getTaluka_id();
                }

                // Only the first failing check reports: it focuses its field and shows one toast.
                // For example, a mobile number "98765" has length 5 and stops at the mobile check.
                // Length is the only test, so any 10 or more characters pass.
                if (str_outlet_name.length()==0){
                    et_outlet_name.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Dealer Name", Toast.LENGTH_SHORT).show();
                }else if (str_contact_person.length() == 0){
                    et_contact_person.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Proprietor Name", Toast.LENGTH_SHORT).show();
                }else if (str_mobile_no.length()<10){
                    et_mobile_no.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Valid Mobile No.", Toast.LENGTH_SHORT).show();
                }else if (!ClassGlobal.getPackageName(getActivity()).equalsIgnoreCase("com.example.clientone") && !ClassGlobal.getPackageName(getActivity()).equalsIgnoreCase("com.example.clienttwo")
                        && strDealerDob.length() == 0){
                    Toast.makeText(getActivity(), "Please Enter Date Of Birth", Toast.LENGTH_LONG).show();
                    etDealerDob.requestFocus();
                }else if (str_mobile_no2.length()>0 && str_mobile_no2.length()<10){
                    et_mobile_no2.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Valid Alternate Mobile No.", Toast.LENGTH_SHORT).show();
                }else if (str_email.length()>0 && !str_email.matches(regEx)){
                    et_email.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Valid Email Id.!", Toast.LENGTH_SHORT).show();
                }else if (str_address.length() == 0){
                    et_address.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Address", Toast.LENGTH_SHORT).show();
                }else if (itemIdState != null && itemIdState.equals("0")){
                    spinner_state_name.requestFocus();
                    Toast.makeText(getActivity(), "Please Select State", Toast.LENGTH_SHORT).show();
                }else if (itemId != null && itemId.equals("0")){
                    spinner_dist_name.requestFocus();
                    Toast.makeText(getActivity(), "Please Select District", Toast.LENGTH_SHORT).show();
                }else if (itemIdTaluka != null && itemIdTaluka.equals("0")){
                    spinner_taluka_name.requestFocus();
                    Toast.makeText(getActivity(), "Please Select Taluka", Toast.LENGTH_SHORT).show();
                }else if (et_remark.getVisibility() == View.VISIBLE && et_remark.getText().toString().isEmpty()){
                    Toast.makeText(getActivity(), "Please Enter Remark  ", Toast.LENGTH_SHORT).show();
                }else{
                    // Passing validation does not send anything yet. The request goes out later
                    // from localBroadcastReceiver once a location arrives or the timeout
                    // broadcasts the cached one.
                    requestLocationAndSubmit(REQUEST_ID);
                }
            }

        });

        // Edit mode hides both follow-up rows and the remark box and fills the text fields from
        // the record.
        if (is_update.equals("yes")){
            tbFollowUpDate.setVisibility(View.GONE);
            tbFollowUpType.setVisibility(View.GONE);
            et_outlet_name.setText(fld_outlet_name);
            et_contact_person.setText(fld_outlet_person);
            etGstNo.setText(fld_gst_no);
            et_mobile_no.setText(fld_outletper_mobile);
            et_mobile_no2.setText(fld_outlet_mobile);
            et_email.setText(fld_outletper_email);
            et_address.setText(fld_outlet_address);
            et_remark.setVisibility(View.GONE);
            // The zero date means no birth date was stored, so the field is left blank.
            if (fldDob.equals("0000-00-00")){
                etDealerDob.setText("");
            }else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-mm-dd");
                Date date = null;
                try {
                    date = simpleDateFormat.parse(fldDob);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat displayFormat = new SimpleDateFormat("dd-mm-yyyy");
                // If parsing fails, date stays null and the field is set to "".
                String formatted = date != null ? displayFormat.format(date) : "";
                etDealerDob.setText(formatted);
            }

            // The anniversary field is filled only when the package name matches neither of the
            // two names here. Otherwise it is not set at all.
            if (!ClassGlobal.getPackageName(getActivity()).equalsIgnoreCase("com.example.clientthree") && !ClassGlobal.getPackageName(getActivity()).equalsIgnoreCase("com.example.clienttwo")){
                if (fldDealerAnniversaryDate.equals("0000-00-00")){
                    etDealerAnniversaryDate.setText("");
                }else {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-mm-dd");
                    Date date = null;
                    try {
                        date = simpleDateFormat.parse(fldDealerAnniversaryDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    SimpleDateFormat displayFormat = new SimpleDateFormat("dd-mm-yyyy");
                    String formatted = date != null ? displayFormat.format(date) : "";
                    etDealerAnniversaryDate.setText(formatted);
                }
            }

            // States are loaded here for the record to update. New registrations load them at the
            // end of onCreateView, and only while online.
            if (fld_outlet_state!=null){
                getState();
            }

        }

        // Picking a district replaces the taluka list with that district's talukas, which start
        // with their own "0" placeholder. In edit mode this is the last link of the chain state,
        // then district, then taluka that restores the saved selection.
        spinner_dist_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                ModelSpinnerDistrict item = (ModelSpinnerDistrict) spinner_dist_name.getSelectedItem();
                str_district = item.getDistrict_id();
                talukaList.clear();
                talukaList.addAll(item.getTalukaList());
                arrayadapter_taluka.notifyDataSetChanged();
                spinner_taluka_name.setAdapter(arrayadapter_taluka);
                // The scan does not stop at the first match, so if ids repeat the last matching
                // row is selected. Passing false to setSelection turns off the animation.
                if (is_update.equals("yes")) {
                    for (int h = 0; h < talukaList.size(); h++) {
                        String id = talukaList.get(h).getTaluka_id();
                        if (fld_outlet_taluka.equals(id)) {
                            if (spinner_taluka_name.getAdapter().getCount() > h) {
                                spinner_taluka_name.setSelection(h, false);
                            }
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        spinner_taluka_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Keeps str_taluka in step with the spinner. On the placeholder it becomes "0",
                // which validation rejects.
                ModelSpinnerTaluka item = (ModelSpinnerTaluka) spinner_taluka_name.getSelectedItem();
                str_taluka = item.getTaluka_id();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        spinnerRemark.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The selected remark's id is sent as fld_remark_id on insert and as remarkId on
                // update.
                str_remark = ((ModelSpinnerRemark) spinnerRemark.getSelectedItem()).getFldRemarkId();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // A real state triggers a district and taluka fetch. For the placeholder "0" nothing is
        // fetched, so the district list keeps its current rows. A null item rebuilds the
        // placeholder rows.
        spinner_state_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                ModelSpinnerState item = (ModelSpinnerState) spinner_state_name.getSelectedItem();
                if (item != null) {
                    str_state = item.getState_id();
                    if (item.getState_id() != null && !item.getState_id().equals("0"))
                        get_district_taluka(str_state);
                } else {
                    districtList.clear();
                    talukaList.clear();

                    ArrayList<ModelSpinnerTaluka> temp_taluka = new ArrayList<>();
                    temp_taluka.add(new ModelSpinnerTaluka("0", "Select Taluka *"));
                    districtList.clear();
                    districtList.add(new ModelSpinnerDistrict("0", "Select District *", temp_taluka));
                    spinner_dist_name.setAdapter(arrayadapter_district);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // New registrations load states here, and only when online.
        if (!is_update.equals("yes") && cd.isConnectingToInternet()) {
            getState();
        }

        return rootview;
    }

    /**
     * Opens a date picker whose earliest allowed date is the current moment, so past days cannot
     * be picked. The chosen date is written as dd-MM-yyyy and stored in mYear, mMonth and mDay.
     */
    public void selectDate(final EditText mEditText) {
        myCalendar = Calendar.getInstance();
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                c.add(Calendar.DAY_OF_YEAR, -1);
                c.set(year, monthOfYear, dayOfMonth);
                String myFormat = "dd-MM-yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
                String mydate = sdf.format(c.getTime());
                mEditText.setText(mydate);
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);
            }
        }, mYear, mMonth, mDay);
        dpd.getDatePicker().setMinDate(c.getTimeInMillis());
        dpd.show();
    }

    /**
     * Unregisters the location receiver so broadcasts stop reaching a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    public void unregisterReceiver() {
        // The receiver is registered only when a submit starts and is also unregistered after each
        // response. Unregistering one that is not registered throws IllegalArgumentException, so
        // the exception is caught and logged.
        try {
            getActivity().unregisterReceiver(localBroadcastReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * POSTs user_id to get_state behind a non-cancelable progress dialog. It appends each returned
     * state after the placeholder already in stateList and re-sets the adapter.
     */
    private void getState() {

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("Loading please wait..!!");
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "get_state", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // An empty array leaves only the placeholder. A JSON parse error is only
                    // logged, and the spinner keeps what it had.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject state = jsonArray.getJSONObject(i);

                            stateList.add(new ModelSpinnerState(state.getString("fld_state_id"), state.getString("fld_name")));
                            arrayadapter_state = new ArrayAdapter<ModelSpinnerState>(getActivity(), R.layout.spinner_dropdown, stateList);
                            arrayadapter_state.setDropDownViewResource(R.layout.spinner_dropdown);
                            spinner_state_name.setAdapter(arrayadapter_state);
                        }

                        // In edit mode, selecting the saved state fires the state listener. That
                        // fetches the districts, and the district and taluka selections follow
                        // from there.
                        if (is_update.equals("yes")) {
                            for (int h = 0; h < stateList.size(); h++) {
                                String id = stateList.get(h).getState_id();
                                if (fld_outlet_state.equals(id)) {
                                    if (spinner_state_name.getAdapter().getCount() > h) {
                                        spinner_state_name.setSelection(h);
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // On a network or server error only the placeholder state remains. The user has to
                // reopen the form to retry.
                Toast.makeText(getActivity(), "Internal Server Error.!\nPlease Try Again..!!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                return params;
            }
        };

        // Volley's DefaultRetryPolicy with a 25000 ms timeout, 1 retry and multiplier 1 waits 25
        // s, then retries once with the timeout grown to 50 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1));
        RequestQueue requestQueue = App.requestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    /**
     * POSTs user_id and the chosen state_id to get_district_taluka. ParseJSON_District_taluka then
     * rebuilds the district list from the response.
     */
    private void get_district_taluka(final String str_state) {

        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "get_district_taluka", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                ParseJSON_District_taluka(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                // Shows the raw Volley error text. The district list keeps the rows it had before
                // this state was chosen.
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("state_id", str_state);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1));
        RequestQueue requestQueue = App.requestQueue(getActivity());
        requestQueue.add(stringRequest);
    }


    /**
     * An empty array leaves only the placeholder. Otherwise the list is rebuilt with the
     * placeholder district at index 0. Every district carries its own taluka list, which starts
     * with a "0" placeholder so the taluka spinner never opens empty.
     */
    private void ParseJSON_District_taluka(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            if (jsonArray.length() > 0) {
                districtList.clear();
                ArrayList<ModelSpinnerTaluka> temp_taluka = new ArrayList<>();
                temp_taluka.add(new ModelSpinnerTaluka("0", "Select Taluka *"));
                districtList.add(new ModelSpinnerDistrict("0", "Select District *", temp_taluka));
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject district = jsonArray.getJSONObject(i);
                    JSONArray taluka = district.getJSONArray("taluka");
                    ArrayList<ModelSpinnerTaluka> temp_taluka2 = new ArrayList<>();
                    temp_taluka2.add(new ModelSpinnerTaluka("0", "Select Taluka *"));
                    for (int j = 0; j < taluka.length(); j++) {
                        temp_taluka2.add(new ModelSpinnerTaluka(taluka.getJSONObject(j).getString("fld_taluka_id"), taluka.getJSONObject(j).getString("fld_name")));
                    }
                    districtList.add(new ModelSpinnerDistrict(district.getString("fld_dist_id"), district.getString("fld_dist_name"), temp_taluka2));
                }
            } else {
                // Keeps index 0, the placeholder. This relies on districtList never being empty,
                // which holds because onCreateView seeds it.
                districtList.subList(1, districtList.size()).clear();
            }
            // If a district has no "taluka" array, getJSONArray throws. The list is then left half
            // rebuilt, this notify is skipped, and the catch only logs.
            arrayadapter_district.notifyDataSetChanged();
            spinner_dist_name.setAdapter(arrayadapter_district);
            if (is_update.equals("yes")) {
                for (int h = 0; h < districtList.size(); h++) {
                    String id = districtList.get(h).getDistrict_id();
                    // Edit mode selects the saved district without animation. The district
                    // listener then loads its talukas and selects the saved taluka.
                    if (fld_outlet_district.equals(id)) {
                        if (spinner_dist_name.getAdapter().getCount() > h) {
                            spinner_dist_name.setSelection(h, false);
                        }
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Inserts a new dealer with the coordinates from the location broadcast. Both values must be
     * non-zero; a coordinate of exactly 0.0 counts as missing and leads to the "Unable to get
     * Current Location" alert.
     */
    private void submit_new_outlet_details(double lat, double longt) {

        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(false);
        pDialog.show();

        // Refreshes ActHome.gpsTracker before its GPS and network readings are copied into the
        // request below.
        getLocation();
        String geoAddress = "";
        double difference = 0.0;
        if (lat!=0.0 && longt!=0.0) {
            Map<String, String> stringMap = new HashMap<>();
            Location lastLocation = new Location("");
            Location targetLocation = new Location("");
            targetLocation.setLatitude(lat);
            targetLocation.setLongitude(longt);
            SharedPreferences pref = getActivity().getSharedPreferences("vijay", Context.MODE_PRIVATE);
            lastLocation.setLatitude(pref.getFloat("lastLatitude", (float) 0.0));
            lastLocation.setLongitude(pref.getFloat("lastLongitude", (float) 0.0));

            // The last submitted position is kept as floats in preferences. A stored latitude of
            // 0.0 means none was saved, and the distance is sent as 0.0. Otherwise distanceTo
            // gives metres, for example about 1112 m between latitudes 18.50 and 18.51 at the same
            // longitude.
            if (lastLocation.getLatitude()==0.0){
                difference = 0.0;
            }else {
                difference = lastLocation.distanceTo(targetLocation);
            }
            String locationRouteHistory = utilities.getLocationRouteHistory();
            geoAddress = ClassGlobal.getGeoAddress(getActivity(),lat,longt);
        // Sends the stored route history string taken from Utilities. It is cleared by
        // truncateDatabase once the insert succeeds.
        stringMap.put("locationHistoryString",locationRouteHistory);
        stringMap.put("user_id", user_id);
        stringMap.put("outlet_name", str_outlet_name);
        stringMap.put("contact_person", str_contact_person);
        stringMap.put("gst_no", str_gst_no);
        stringMap.put("mobile_no", str_mobile_no);
        stringMap.put("mobile_no2", str_mobile_no2);
        stringMap.put("email_id", str_email);
        stringMap.put("address", str_address);
        stringMap.put("dateOfBirth", strDealerDob);
        stringMap.put("dateOfAnniversary", strDealerAnniversaryDate);
        stringMap.put("state", str_state);
        stringMap.put("district", str_district);
        stringMap.put("taluka", str_taluka);
        stringMap.put("remark", et_remark.getText().toString());
        stringMap.put("city", "");
            // The GPS tracker's own reading is preferred when it is non-zero. Otherwise the
            // broadcast coordinate is sent. Each axis is chosen on its own, so latitude and
            // longitude can come from different sources.
            if (ActHome.gpsTracker.getGPSLatitude() != 0.0)
                stringMap.put("latitude", String.valueOf(ActHome.gpsTracker.getGPSLatitude()));
            else
                stringMap.put("latitude", String.valueOf(lat));
            if (ActHome.gpsTracker.getGPSLongitude() != 0.0)
                stringMap.put("longitude", String.valueOf(ActHome.gpsTracker.getGPSLongitude()));
            else
                stringMap.put("longitude", String.valueOf(longt));
            // The raw network and GPS readings are sent as they are, zeros included, so the server
            // can compare them with the chosen latitude and longitude.
            stringMap.put("networkLatitude",String.valueOf(ActHome.gpsTracker.getNetworkLatitude()));
            stringMap.put("networkLongitude",String.valueOf(ActHome.gpsTracker.getNetworkLongitude()));
            stringMap.put("gpsLatitude",String.valueOf(ActHome.gpsTracker.getGPSLatitude()));
            stringMap.put("gpsLongitude",String.valueOf(ActHome.gpsTracker.getGPSLongitude()));
            stringMap.put("geoAddress",geoAddress);
            stringMap.put("differenceByAndroid",String.valueOf(difference));
        // Device info and IMEI are always sent as empty strings.
        stringMap.put("mobile_info", "");
        stringMap.put("mobile_imei", "");
        // The date is sent as the field shows it: dd-MM-yyyy (for example "05-03-2024"), both as
        // the default text and as selectDate writes it.
        stringMap.put("followUpDate", etFollowUpDate.getText().toString());
        // Read at send time from the follow-up spinner. In edit mode this row is hidden but still
        // has a selection.
        stringMap.put("followUpType", spFollowType.getSelectedItem().toString());
            stringMap.put("strNetworkInfo", NetworkUtils.getNetworkInfo(getActivity()));
            stringMap.put("strBatteryInfo", String.valueOf(BatteryUtils.getBatteryPercentage(getActivity())));
        stringMap.put("registrationType",strRegistrationType);
        stringMap.put("fld_remark_id" , str_remark);



            try {
            // The Retrofit call runs asynchronously. Its callbacks dismiss the loading dialog,
            // unregister the receiver and replace pDialog with a result dialog.
            MyRetrofit.getRetrofitAPI().pin_location(stringMap).enqueue(new Callback<BaseRetroResponse<String>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<String>> call, retrofit2.Response<BaseRetroResponse<String>> response) {
                    pDialog.dismiss();
                    unregisterReceiver();
                    try {
                            // Success needs both a body and a true status. The success dialog is
                            // shown before the message is checked, and confirming it pops this
                            // fragment.
                            if (response.body() != null && response.body().getStatus()) {

                                    pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE);
                                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                                    pDialog.setTitleText("Record Inserted Successfully.!");
                                    pDialog.setCancelable(false);
                                    pDialog.setConfirmClickListener(
                                            new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    pDialog.dismissWithAnimation();
                                                    getActivity().getSupportFragmentManager().popBackStack();

                                                }
                                            });
                                    pDialog.show();
                                // The message is split on "-". For example, "success-1234" gives
                                // dailyTranId "1234". A message with nothing after the dash, or a
                                // null message, throws into the catch below, which replaces the
                                // success dialog with an error dialog.
                                String[] messageParts = response.body().getMessage().split("-");
                                if (messageParts[0].equals("success")) {
                                    dailyTranId = messageParts[1];
                                    UpdateBackgroundLocation.updateBackgroundLocation(getActivity(),dailyTranId);
                                    // After a confirmed insert, the local route history is cleared
                                    // and the broadcast coordinates (not the GPS-tracker values
                                    // sent above) are saved as the new reference for the next
                                    // distance.
                                    utilities.truncateDatabase();
                                    SharedPreferences pref = getActivity().getSharedPreferences("vijay", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.putFloat("lastLatitude", (float) lat);
                                    editor.putFloat("lastLongitude", (float) longt);
                                    editor.commit();

                                    try{
                                        // Hides the keyboard. getCurrentFocus can return null when
                                        // no view has focus, and that exception is caught and
                                        // ignored.
                                        InputMethodManager inputMethodManager =
                                                (InputMethodManager) getActivity().
                                                        getSystemService(Context.INPUT_METHOD_SERVICE);

                                        inputMethodManager.hideSoftInputFromWindow(
                                                getActivity().getCurrentFocus().
                                                        getWindowToken(), 0);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                } else {
                                        // A true status whose message does not start with
                                        // "success" dismisses the success dialog and shows the
                                        // server message as a notice instead.
                                        String message = "Something Went Wrong..!";
                                        if (response.body()!=null && response.body().getMessage()!=null)
                                            message = response.body().getMessage();

                                        if (pDialog!=null && pDialog.isShowing())
                                            pDialog.dismiss();
                                        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
                                        pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.red));
                                        pDialog.setTitleText("Notice");
                                        pDialog.setContentText(message);
                                        pDialog.setCancelable(false);
                                        pDialog.setConfirmClickListener(
                                                new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                        pDialog.dismiss();
                                                    }
                                                });
                                        pDialog.show();
                                    }
                            } else {
                                // A missing body or a false status shows the server message, or a
                                // generic text if there is none, in a dialog that only closes.
                                String message = "Something Went Wrong..!";
                                if (response.body()!=null && response.body().getMessage()!=null)
                                    message = response.body().getMessage();
                                if (pDialog!=null && pDialog.isShowing())
                                    pDialog.dismiss();
                                pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
                                pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.red));
                                pDialog.setTitleText("Notice");
                                pDialog.setContentText(message);
                                pDialog.setCancelable(false);
                                pDialog.setConfirmClickListener(
                                        new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                pDialog.dismiss();
                                            }
                                        });
                                pDialog.show();
                            }
                    } catch (Exception e) {
                        // Any exception while handling the response ends in a generic error
                        // dialog. The form stays open for another try.
                        e.printStackTrace();
                        Log.e("Exception", e.toString());
                        if (pDialog!=null && pDialog.isShowing())
                            pDialog.dismiss();
                        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
                        pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.red));
                        pDialog.setTitleText("Error");
                        pDialog.setContentText(getResources().getString(R.string.error_message));
                        pDialog.setCancelable(false);
                        pDialog.setConfirmClickListener(
                                new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        pDialog.dismiss();
                                    }
                                });
                        pDialog.show();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<String>> call, Throwable t) {
                    // A transport failure also unregisters the receiver, so the next submit
                    // registers it again.
                    unregisterReceiver();
                    Log.e("onFailure", "" + t.getMessage());
                    if (pDialog!=null && pDialog.isShowing())
                        pDialog.dismiss();
                    pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
                    pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.red));
                    pDialog.setTitleText("Error");
                    pDialog.setContentText(getResources().getString(R.string.error_message));
                    pDialog.setCancelable(false);
                    pDialog.setConfirmClickListener(
                            new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    pDialog.dismiss();
                                }
                            });
                    pDialog.show();
                }
            });
        } catch (Exception e) {

                // Covers exceptions thrown while building or enqueuing the call, before any
                // callback runs.
                if (pDialog!=null && pDialog.isShowing())
                pDialog.dismiss();
            pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
            pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.red));
            pDialog.setTitleText("Error");
            pDialog.setContentText(getResources().getString(R.string.error_message));
            pDialog.setCancelable(false);
            pDialog.setConfirmClickListener(
                    new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            pDialog.dismiss();
                        }
                    });
            pDialog.show();
            e.printStackTrace();
        }

    }
    else
    {

        // This dismisses the loading dialog shown above and the location ProgressDialog from
        // showDialog before explaining that no usable coordinates were received.
        pDialog.dismiss();
        dialog.dismiss();
        // The Ok button only closes the alert. The user can press submit again to restart the
        // location request.
        new AlertDialog.Builder(getActivity())
                .setTitle("Unable to get Current Location.!")
                .setMessage("Please check your GPS connection, Internet connection or Location Permissions. \n" +
                        "Allow all permissions then restart application and Try Again..!")
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }
    }

    /*Method to update details of an existing Outlet*/
    private void update_outlet_details(double lat, double longt) {

        // Reuses the shared dialog field. Unlike the other loaders, this one is not made
        // non-cancelable.
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "update_pin_location", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // Only "success" clears route history and saves the reference coordinates. A
                    // duplicate mobile or GST number and "error" each show a toast, and any other
                    // status shows nothing.
                    if (status.equals("success")) {
                        Toast.makeText(getActivity(), "Record Updated Successfully.!", Toast.LENGTH_SHORT).show();
                        getActivity().getSupportFragmentManager().popBackStack();
                        utilities.truncateDatabase();
                        SharedPreferences pref = getActivity().getSharedPreferences("vijay", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putFloat("lastLatitude", (float) lat);
                        editor.putFloat("lastLongitude", (float) longt);
                        editor.commit();

                    } else if (status.equals("record_already_exist")) {
                        Toast.makeText(getActivity(), "Entered Mobile No / GST No Is Existing..!", Toast.LENGTH_SHORT).show();
                    } else if (status.equals("error")) {
                        Toast.makeText(getActivity(), "Error while updating record. Please try later", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A response that is not JSON, or has no "status", is only logged. The
                    // progress dialog is already dismissed.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                unregisterReceiver();
                Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
            }
        }) {
            // Volley calls getParams when it builds the request body, so the distance and geocoded
            // address are computed at that point. They use the same stored reference position as
            // the insert.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                Location lastLocation = new Location("");
                Location targetLocation = new Location("");
                targetLocation.setLatitude(lat);
                targetLocation.setLongitude(longt);
                SharedPreferences pref = getActivity().getSharedPreferences("vijay", Context.MODE_PRIVATE);
                lastLocation.setLatitude(pref.getFloat("lastLatitude", (float) 0.0));
                lastLocation.setLongitude(pref.getFloat("lastLongitude", (float) 0.0));
                double difference = 0.0;
                if (lastLocation.getLatitude()==0.0){
                    difference = 0.0;
                }else {
                    difference = lastLocation.distanceTo(targetLocation);
                }
                String geoAddress = ClassGlobal.getGeoAddress(getActivity(),lat,longt);
                map.put("differenceByAndroid",String.valueOf(difference));
                map.put("outlet_id", fld_outlet_id);
                map.put("user_id", user_id);
                map.put("outlet_name", str_outlet_name);
                map.put("contact_person", str_contact_person);
                map.put("gst_no", str_gst_no);
                map.put("mobile_no", str_mobile_no);
                map.put("mobile_no2", str_mobile_no2);
                map.put("email_id", str_email);
                map.put("address", str_address);
                map.put("dateOfBirth", strDealerDob);
                map.put("dateOfAnniversary", strDealerAnniversaryDate);
                map.put("state", str_state);
                map.put("district", str_district);
                map.put("taluka", str_taluka);
                map.put("remark", et_remark.getText().toString());
                map.put("city", "");
                if (ActHome.gpsTracker.getGPSLatitude() != 0.0)
                    map.put("latitude", String.valueOf(ActHome.gpsTracker.getGPSLatitude()));
                else
                    map.put("latitude", String.valueOf(lat));
                if (ActHome.gpsTracker.getGPSLongitude() != 0.0)
                    map.put("longitude", String.valueOf(ActHome.gpsTracker.getGPSLongitude()));
                else
                    map.put("longitude", String.valueOf(longt));
                map.put("networkLatitude",String.valueOf(ActHome.gpsTracker.getNetworkLatitude()));
                map.put("networkLongitude",String.valueOf(ActHome.gpsTracker.getNetworkLongitude()));
                map.put("gpsLatitude",String.valueOf(ActHome.gpsTracker.getGPSLatitude()));
                map.put("gpsLongitude",String.valueOf(ActHome.gpsTracker.getGPSLongitude()));
                map.put("geoAddress",geoAddress);
                // The update sends the remark id under remarkId. The insert uses fld_remark_id.
                map.put("remarkId", str_remark);
                return map;
            }
        };
        // Same timing as the other Volley calls: 25 s, then one retry at 50 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1));
        RequestQueue requestQueue = App.requestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    /*Method to get Remark Data*/
    private void getRemark() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("Loading please wait..!!");
        progressDialog.setCancelable(false);
        progressDialog.show();
        try {
            MyRetrofit.getRetrofitAPI().getRemarkList().enqueue(new Callback<BaseRetroResponse<ArrayList<ModelSpinnerRemark>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<ModelSpinnerRemark>>> call, retrofit2.Response<BaseRetroResponse<ArrayList<ModelSpinnerRemark>>> response) {
                    progressDialog.dismiss();
                    try {
                        if (response.body() != null && response.body().getStatus()) {
                            // Replaces the field list with the server result. The adapter is
                            // created only when the result has rows, so an empty result leaves
                            // spinnerRemark without an adapter.
                            remarkList = response.body().getResult();
                            if (remarkList != null && remarkList.size() > 0) {
                                remarkArrayAdapter = new ArrayAdapter<ModelSpinnerRemark>(getActivity(), R.layout.spinner_dropdown, remarkList);
                                remarkArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
                                spinnerRemark.setAdapter(remarkArrayAdapter);
                                remarkArrayAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch(Exception e) {
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<ModelSpinnerRemark>>> call, Throwable t) {
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception ex) {
            progressDialog.dismiss();
            ex.printStackTrace();
            Toast.makeText(getActivity(),R.string.error_message,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receives location broadcasts once requestLocationAndSubmit registers it. It cancels the
     * pending timeout and, if a submit is pending, sends the insert or update with the broadcast
     * coordinates.
     */
    BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                // A broadcast, even an unexpected one, cancels the timeout runnable so it cannot
                // broadcast the cached location a second time.
                if (progressRunnable != null && pdCanceller != null) {
                    pdCanceller.removeCallbacks(progressRunnable);
                }

                // The fragment stays registered between submissions, so a location broadcast can
                // arrive when no submit is pending. Only a broadcast that follows
                // requestLocationAndSubmit, which sets this flag, starts an insert or update. The
                // flag is cleared in both branches, so a later fix cannot send the same form a
                // second time.
                if (callSubmitFunction) {
                    // Dismisses the "Getting your current location" dialog started by showDialog.
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();

                    // Missing extras default to 0.0. For a new registration that leads to the
                    // location error alert, while an update sends the zeros unchecked.
                    double latitude = intent.getDoubleExtra("latitude", 0.0);
                    double longitude = intent.getDoubleExtra("longitude", 0.0);

                    if (is_update.equals("yes")){
                        update_outlet_details(latitude, longitude);
                    }
                    else {
                        submit_new_outlet_details(latitude, longitude);
                    }

                    callSubmitFunction = false;
                } else {
                    callSubmitFunction = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Shows the location wait dialog and schedules a fallback. If no broadcast arrives within
     * locationTryTimeout seconds (30 gives 30000 ms), the runnable re-reads the location and
     * broadcasts the latitude and longitude fields itself.
     */
    private void showDialog() {
        final Context mContext = getActivity();
        dialog = new ProgressDialog(mContext);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Getting your current location..!");
        dialog.setCancelable(false);
        dialog.show();
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The showing check skips the fallback when the dialog is already gone, for
                    // example dismissed by the receiver before it removed this callback.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        getLocation();
                        utilities.broadcastLocation(mContext, latitude, longitude);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        pdCanceller = new Handler();
        pdCanceller.postDelayed(progressRunnable, locationTryTimeout * 1000);
    }

    /**
     * Replaces the shared ActHome.gpsTracker on every call. latitude and longitude change only
     * when the Google location helper has a location; otherwise a new helper is created and the
     * old values stay.
     */
    public void getLocation() {
            ActHome.gpsTracker = new GPSTracker(getActivity());
            if (ActHome.getLocationUsingGoogleApi != null && ActHome.getLocationUsingGoogleApi.canGetLocation() && ActHome.getLocationUsingGoogleApi.getLocation()!=null){
                latitude = ActHome.getLocationUsingGoogleApi.getLocation().getLatitude();
                longitude = ActHome.getLocationUsingGoogleApi.getLocation().getLongitude();
            } else {
                ActHome.getLocationUsingGoogleApi  = new GetLocationUsingGoogleApi(getActivity(), getActivity());
            }
            // A second attempt runs when either coordinate is still 0.0. It may read from a helper
            // that was just created.
            if (latitude == 0.0 || longitude == 0.0){
                if (ActHome.getLocationUsingGoogleApi != null && ActHome.getLocationUsingGoogleApi.canGetLocation() && ActHome.getLocationUsingGoogleApi.getLocation()!=null){
                    latitude = ActHome.getLocationUsingGoogleApi.getLocation().getLatitude();
                    longitude = ActHome.getLocationUsingGoogleApi.getLocation().getLongitude();
                } else {
                    ActHome.getLocationUsingGoogleApi  = new GetLocationUsingGoogleApi(getActivity(), getActivity());
                }
            }
    }

    /**
     * Runs the location checks in order: GPS enabled, then location permission, then connectivity.
     * Only when all pass does it arm the receiver, show the wait dialog and ask for location
     * updates.
     */
    public void requestLocationAndSubmit(int requestId){
        try {
            LocationManager service = (LocationManager) getActivity()
                    .getSystemService(Context.LOCATION_SERVICE);
            boolean enabled = service
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (!enabled) {
                // First lets the Google location helper try to turn GPS on with REQUEST_ID. The
                // settings prompt appears only when that returns false.
                boolean gpsEnable = ActHome.getLocationUsingGoogleApi.enableGps(getActivity(), requestId);
                if (!gpsEnable){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(@SuppressWarnings("unused")
                                                    final DialogInterface dialog, final int id) {
                                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();

                    alert.show();

                }
            } else if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                new AlertDialog.Builder(getActivity())
                        .setMessage("Please allow location permission from setting and try again..!")
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
                else {
                // Without a connection nothing further happens and no message is shown.
                if (cd.isConnectingToInternet()) {
                    strRegistrationType = "NEW";

                    try {
                        // The receiver is registered before location updates are requested, so a
                        // fix delivered right after mRequestLocationUpdates is not lost.
                        // If a second submit registers it again, the exception is caught and
                        // logged.
                        ClassGlobal.registerLocationReceiver(getActivity(), localBroadcastReceiver);
                    } catch (Exception e) {
                            e.printStackTrace();
                    }

                    showDialog();

                    // Resets the helper's static counters and check flag before this request, so
                    // its counting starts fresh for this submission.
                    GetLocationUsingGoogleApi.locationCallCount = 0;
                    GetLocationUsingGoogleApi.locationRequestCount = 0;
                    GetLocationUsingGoogleApi.checkLocationForCount = true;

                    ActHome.getLocationUsingGoogleApi.mRequestLocationUpdates();

                    // Set after the updates are requested. The receiver ignores any broadcast
                    // while this is false.
                    callSubmitFunction = true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Follow-up types offered in the follow-up type spinner.
     */
    public static class FOLLOWUP_TYPE{
        public static String Visit = "Visit";
        public static String Phone = "Phone";
        public static String Mail = "Mail";
    }

    /**
     * Table rows holding the follow-up date and type. They are found in onCreateView and hidden in
     * edit mode.
     */
    TableRow tbFollowUpDate;
    TableRow tbFollowUpType;

    /**
     * Required by DateTimeUtils.SetDateTime. This fragment keeps no state from it.
     */
    @Override
    public void setDate(String date) {

    }

    @Override

    public void setTime(String time) {

    }
}
