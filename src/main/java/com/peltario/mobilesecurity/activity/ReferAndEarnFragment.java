/*
 * Shows the user's referral code, point balance and up to two redeemed vouchers, and lets the user
 * copy or share a referral message. When the view is created it first fills the screen from values
 * cached in the "LoginPrefs" preferences. If a network is present it then asks the server for the
 * current code and points using the stored licence key. A successful reply overwrites both the
 * on-screen text and the cache, so the next visit starts from the newer values. The
 * redeemed-voucher rows come from a JSON list stored under SharedPref.MY_REDEEM_LIST, not from
 * this server call.
 */
package com.peltario.mobilesecurity.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.photovault.RetrofitClient;
import com.peltario.mobilesecurity.util.CreateToast;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment whose state is shared between onCreateView and the asynchronous server callback through
 * the fields below.
 */
public class ReferAndEarnFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "ReferAndEarnFragment";
    private String mParam1;
    private String mParam2;
    /**
     * Starts as the cached code and is replaced by the server's code; the copy and share actions
     * read this field when they run, so they use whichever value is current at click time.
     */
    String referralCode;
    TextView referralPointsText;
    TextView referralCodeText;
    /**
     * Opened in onCreateView with mode 0 (Context.MODE_PRIVATE).
     */
    SharedPreferences prefs;
    /** Shared Preferences for Store Login Details */
    public static final String MyPREFERENCES = "LoginPrefs";

    /**
     * Assigned only inside the server callback, where it writes the fresh code and points back to
     * the same preferences file.
     */
    SharedPreferences.Editor editor;
    /**
     * Mode used when the callback reopens the preferences; 0 matches the mode used for reading.
     */
    int prefsMode = 0;
    /**
     * Cached point balance, read once in onCreateView; it drives the redeem button's opacity and
     * the redeem check, and the server callback does not update it.
     */
    int referralPoints;

    public ReferAndEarnFragment() {
        // Required empty public constructor
    }

    /**
     * Packs both strings into the arguments Bundle so the framework can restore them if it
     * recreates the fragment; onCreate reads them back.
     */
    public static ReferAndEarnFragment newInstance(String param1, String param2) {
        ReferAndEarnFragment fragment = new ReferAndEarnFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the empty constructor rather than
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_refer_and_earn, container, false);
        // SharedPref is initialised with the application context before SharedPref.read is used
        // further down.
        SharedPref.init(getActivity().getApplicationContext());
        try {
            prefs = getActivity().getSharedPreferences(MyPREFERENCES,
                    0);
            // Missing keys fall back to defaults, so a first launch shows an empty code and 0
            // points until the server answers.
            String licKey = prefs.getString("LicKey", " ");
            String referralCodeLocal = prefs.getString("ReferralCode", "");
            int referralPointsLocal = prefs.getInt("ReferralPoints", 0);
            referralCode  = referralCodeLocal;
            referralPoints = referralPointsLocal;


            // The cached values are loaded before the request is started, so the UI built below
            // always has something to show. The reply arrives later and overwrites the views.
            boolean connectionStatus = isNetworkConnected();
            if (connectionStatus){
                getReferralCodeFromServer(licKey);
            }else {
                Toast.makeText(getContext(), "No internet connection!", Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        referralPointsText = view.findViewById(R.id.tv_referal_points);
        TextView tvPlayStoreUrl = view.findViewById(R.id.tv_play_store_url);
        referralCodeText  = view.findViewById(R.id.tv_my_referral_code);

        LinearLayout llRedeemList = view.findViewById(R.id.ll_redeem_list);
        Button btnRedeemPoints  = view.findViewById(R.id.btn_redeem_points);

        LinearLayout llVoucherOne = view.findViewById(R.id.ll_voucher_row_one);
        ImageView ivVocherIconOne = view.findViewById(R.id.iv_voucher_icon);
        TextView tvPointsRedeemedOne = view.findViewById(R.id.tv_points_redeemed);
        TextView tvStatusOne  = view.findViewById(R.id.tv_status);
        TextView tvCouponOne  = view.findViewById(R.id.tv_coupon);

        LinearLayout llVoucherTwo = view.findViewById(R.id.ll_voucher_row_two);
        ImageView ivVocherIconTwo = view.findViewById(R.id.iv_voucher_icon_two);
        TextView tvPointsRedeemedTwo = view.findViewById(R.id.tv_points_redeemed_two);
        TextView tvStatusTwo  = view.findViewById(R.id.tv_status_two);
        TextView tvCouponTwo  = view.findViewById(R.id.tv_coupon_two);

        Button btnShare  = view.findViewById(R.id.btn_share);


        // The leading space sets the initial display, e.g. 25 cached points shows as " 25"; the
        // server reply later formats points differently.
        String referralPointsString = " "+referralPoints;


        String myRedeemListString = SharedPref.read(SharedPref.MY_REDEEM_LIST,"");
        Log.e(TAG, "displayReferAndEarnBottomSheetInstallCount: json = "+myRedeemListString);
        // Gson returns null for the empty default string, which is why the result is null-checked
        // before its size is read.
        List<Points.Data> myRedeemList = new Gson().fromJson(myRedeemListString,new TypeToken<ArrayList<Points.Data>>() {
        }.getType());
        if (myRedeemList!=null){
            if (myRedeemList.size()>0){
                Log.e(TAG, "displayReferAndEarnBottomSheetInstallCount: myRedeemList Size = "+myRedeemList.size());
                llRedeemList.setVisibility(View.VISIBLE);
                // Only the first two stored redemptions are displayed; any further entries are
                // ignored.
                if (myRedeemList.size()==1){
                    llVoucherOne.setVisibility(View.VISIBLE);
                    int points = myRedeemList.get(0).getRrPoints();
                    tvPointsRedeemedOne.setText("Points Redeemed : "+points);
                    // Redemptions of 100 points or more swap in a different voucher icon; smaller
                    // ones keep the layout's default image.
                    if (points>=100){
                        ivVocherIconOne.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_voucher_two_hundread));
                    }
                    tvStatusOne.setText("Status : "+myRedeemList.get(0).getRrStatus());
                    String rrCoupon = myRedeemList.get(0).getRr_coupon();
                    // A non-empty coupon means a code has been issued: the coupon row is shown and
                    // the status text turns green. Otherwise the coupon row keeps its layout
                    // visibility.
                    if (rrCoupon!=null && rrCoupon.length()>0){
                        tvCouponOne.setVisibility(View.VISIBLE);
                        tvCouponOne.setText("Voucher Code : "+rrCoupon);
                        tvStatusOne.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
                    }
                }else if (myRedeemList.size()>1){
                    llVoucherOne.setVisibility(View.VISIBLE);
                    int points = myRedeemList.get(0).getRrPoints();
                    tvPointsRedeemedOne.setText("Points Redeemed : "+points);
                    if (points>=100){
                        ivVocherIconOne.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_voucher_two_hundread));
                    }
                    tvStatusOne.setText("Status : "+myRedeemList.get(0).getRrStatus());
                    String rrCoupon = myRedeemList.get(0).getRr_coupon();
                    if (rrCoupon!=null && rrCoupon.length()>0){
                        tvCouponOne.setVisibility(View.VISIBLE);
                        tvCouponOne.setText("Voucher Code : "+rrCoupon);
                        tvStatusOne.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
                    }

                    llVoucherTwo.setVisibility(View.VISIBLE);

                    int points1 = myRedeemList.get(1).getRrPoints();
                    tvPointsRedeemedTwo.setText("Points Redeemed : "+points1);
                    if (points1>=100){
                        ivVocherIconTwo.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_voucher_two_hundread));
                    }
                    tvStatusTwo.setText("Status : "+myRedeemList.get(1).getRrStatus());
                    String rr1Coupon = myRedeemList.get(1).getRr_coupon();
                    if (rr1Coupon!=null && rr1Coupon.length()>0){
                        tvCouponTwo.setVisibility(View.VISIBLE);
                        tvCouponTwo.setText("Voucher Code : "+rr1Coupon);
                        tvStatusTwo.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
                    }
                }

            }
        }

        tvCouponOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the whole displayed text, including its "Voucher Code : " prefix, not
                // just the code.
                ClipData clip = ClipData.newPlainText("label", tvCouponOne.getText().toString());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getContext(),"Copied!",Toast.LENGTH_SHORT).show();
            }
        });

        tvCouponTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", tvCouponTwo.getText().toString());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getContext(),"Copied!",Toast.LENGTH_SHORT).show();
            }
        });

        // Below 100 points the button is only dimmed, not disabled, so clicks still reach
        // onRedeemClicked.
        if (referralPoints>=100){
            btnRedeemPoints.setAlpha(1);
        }else {
            btnRedeemPoints.setAlpha(0.5f);
        }

        btnRedeemPoints.setOnClickListener(view1 -> {
            onRedeemClicked(view1);
        });

        // Set Points and Code
        referralPointsText.setText(referralPointsString);
        String referralCodeTextString = "Referral Code: "+referralCode;
        referralCodeText.setText(referralCodeTextString);
        // Tapping the code copies a full invitation message (text, store link and current code) to
        // the clipboard instead of opening a share sheet.
        referralCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String messageBody = "Krypton Mobile Security";
                String downloadUrl = "https://play.google.com/store/apps/details?id=com.peltario.mobilesecurity"+"\n";

                String shareTheApplicationExternal = "Let me recommend you to kindly install."+"\n"+messageBody+"\n";
                String shareContent = shareTheApplicationExternal+downloadUrl+"Use my referral code "+referralCode;
                Log.e("CommonMethods", "onClick: "+shareContent );
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", shareContent);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getContext(),"Copied!",Toast.LENGTH_SHORT).show();
            }
        });


        // Opens the system share sheet, unlike the code tap above, which only copies.
        btnShare.setOnClickListener(view1 -> {
            shareReferral("Krypton Mobile Security", "https://play.google.com/store/apps/details?id=com.peltario.mobilesecurity", view1);
        });

        return view;
    }
    /** Redeem Points Button Clicked Action */
    private void onRedeemClicked(View view){
        // Only the insufficient-points case gives feedback; at 100 points or more the click does
        // nothing.
        if (referralPoints<100){
            Toast.makeText(getContext(), "You are still not achieved your goal!\nMinimum 500 points required!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a plain-text message with the title and code wrapped in asterisks and offers it
     * through a chooser; any exception, such as a missing context, is printed and swallowed.
     */
    private void shareReferral(String title, String url, View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String shareBody = "";
            String sub = title;
            intent.putExtra(Intent.EXTRA_SUBJECT, sub);
            shareBody += "*" + sub + "*" + "\n\n";
            shareBody += "Let me recommend you to kindly install." + "\n" + sub + "\n\n";
            shareBody += url + "\n\n";
            shareBody += "Use my referral code :  *"+ referralCode+"*"+" while installing the application"+"\n\n";
            intent.putExtra(Intent.EXTRA_TEXT, shareBody);
            getContext().startActivity(Intent.createChooser(intent, "choose one"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the licence key to the referral endpoint; Retrofit's enqueue runs the request off the
     * main thread and delivers the callback on it, so the views can be updated directly.
     */
    private void getReferralCodeFromServer(String licKey){

        // Taken before enqueue so the later preferences write uses the application context rather
        // than the fragment's activity at callback time.
        Context appContext = getActivity().getApplicationContext();
        RetrofitClient.getInstance().referralCodeApi().getRerenceCode(licKey).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()){
                    String responseData = response.body();

                    // The known message strings are tested before splitting, since one of them
                    // also contains '#' and would otherwise be parsed as data.
                    if (responseData.equalsIgnoreCase("Error#During generating rr code")){
                        new CreateToast(getActivity()).showToast("Refferal code not generated.", Toast.LENGTH_SHORT);
                    }else if (responseData.equalsIgnoreCase("Key is expired")){
                        new CreateToast(getActivity()).showToast("Key is expired.", Toast.LENGTH_SHORT);
                    }else if (responseData.equalsIgnoreCase("No data found")){
                        new CreateToast(getActivity()).showToast("No data found.", Toast.LENGTH_SHORT);
                    }else {
                        // Any other body is expected as "code#points": for example "X1#7" gives
                        // code "X1" and points "7".
                        String[] arr = responseData.split("#");
                        String rRcode = arr[0];
                        String rRpoint = arr[1];

                        int rRpoints = Integer.parseInt(rRpoint);
                        // Single-digit balances are zero-padded, so 7 is shown as "07" and 12 as
                        // "12".
                        if (rRpoints<10){
                            referralPointsText.setText("0"+rRpoint);
                        }else {
                            referralPointsText.setText(rRpoint);
                        }

                        referralCode = rRcode;
                        String referralText = "Referral Code: "+referralCode;
                        referralCodeText.setText(referralText);

                        editor = appContext.getSharedPreferences(MyPREFERENCES, prefsMode).edit();
                        editor.putString("ReferralCode", referralCode);
                        editor.putInt("ReferralPoints", Integer.parseInt(rRpoint));
                        // commit writes synchronously, so the new code and points are on disk
                        // before the callback returns and the next onCreateView reads them.
                        editor.commit();
                    }
                }else if (getActivity() != null) {
                    CreateToast createToast = new CreateToast(getActivity());
                    createToast.serverResponse(response.code());
                }

            }

            // Network failures are silently ignored, leaving the cached values on screen.
            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Reports true whenever the system has an active network, regardless of whether the server can
     * actually be reached.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }
}
