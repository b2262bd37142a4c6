/*
 * Shows the signed-in customer's profile and lets them change their email address or mobile
 * number, each after confirming a one-time code. onCreate loads the layout and a font, opens the
 * "LoginPrefs" preferences, binds the views, and fills them from stored values. Each change runs
 * as a chain of asynchronous Retrofit calls: get an OTP, verify it, then update the server. Only a
 * successful update writes the new value back to the same preferences and resets the editing UI.
 * The profile picture is picked from the gallery, saved as a Base64 string in those preferences,
 * and shown cropped to a circle.
 */
package com.peltario.mobilesecurity.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.userprofile.APIClient;
import com.peltario.mobilesecurity.userprofile.ApiInterface;
import com.peltario.mobilesecurity.util.CreateToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen-level controller: the editing flags, the typed new values and the stored customer values
 * live in fields, so the click handler and the network callbacks can hand data along the chain of
 * calls.
 */
public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {

    SharedPreferences prefs;
    Typeface typeface;
    /**
     * custEmail and custMobNo start out as the stored values, but the "get OTP" clicks overwrite
     * them with what the profile text views show. newEmail and newMobNo hold the address or number
     * being verified, and the callbacks later read them.
     */
    String custName, custMobNo, custEmail, activeDateFromServer, keyExpiryDate, licKey, newEmail, newMobNo;
    TextView userNameText, mobileText, emailText, activateDateText, expireDateText,remainDaysText,licenseKeyText;
    ImageView profileImage,backArrow;
    /**
     * Mode passed when onActivityResult reopens the preferences file, so it matches the
     * MODE_PRIVATE used in onCreate.
     */
    int prefsMode = Context.MODE_PRIVATE;
    SharedPreferences.Editor prefsEditor;
    /**
     * Name of the preferences file. onCreate and onActivityResult both open it, so the stored
     * profile image and customer fields share one store.
     */
    public static final String MyPREFERENCES = "LoginPrefs";
    ImageView verifyEmailIcon,verifyMobIcon;
    TextView verifyEmailText,getOtpEmailText,emailTitleText;
    TextView verifyMobText,mobTitleText,getOtpMobText;
    EditText otpEmailField,otpMobField,emailField,mobField;
    LinearLayout backLayout;
    /**
     * True while the email edit section is open. The edit icon toggles it, and a successful email
     * update clears it.
     */
    boolean emailEditing;
    RelativeLayout emailSection,mobSection;
    /**
     * Same toggle role as emailEditing, for the mobile-number section.
     */
    boolean mobEditing;
    private Activity activity;
    /**
     * Retrofit service, created in findViewById(). Every OTP and update request goes through it,
     * so no request may be made before findViewById() runs.
     */
    private ApiInterface apiInterface;
    private CreateToast createToast;

    /**
     * The address must have a run of letters, digits or listed punctuation, then an '@', then a
     * domain part without dots, then one literal dot, then a tail that may hold more dots. So a
     * string with no '@', or with no dot after the '@', fails to match.
     */
    public static Pattern emailPattern = Pattern.compile("[a-zA-Z0-9[!#$%&'()*+,/\\-_\\.\"]]+@[a-zA-Z0-9[!#$%&'()*+,/\\-_\"]]+\\.[a-zA-Z0-9[!#$%&'()*+,/\\-_\"\\.]]+");



    /**
     * This no-argument overload sits beside the framework's findViewById(int) and calls it for
     * each view. It also creates the API client and the toast helper, so onCreate must call it
     * before any method that uses those fields.
     */
    private void findViewById() {

        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        otpEmailField = findViewById(R.id.et_otpemail);
        otpMobField = findViewById(R.id.et_otpmob);
        emailField = findViewById(R.id.et_email);
        mobField = findViewById(R.id.et_mob);

        verifyMobText = findViewById(R.id.tv_verifymobno);
        mobTitleText = findViewById(R.id.tv_mobtitle);
        getOtpMobText = findViewById(R.id.tv_getotpmobno);

        getOtpEmailText = findViewById(R.id.tv_getotpemail);
        emailTitleText = findViewById(R.id.tv_emailtitle);
        verifyEmailText = findViewById(R.id.tv_verifyemail);
        verifyEmailIcon = findViewById(R.id.iv_verifyemail);
        verifyMobIcon = findViewById(R.id.iv_verifymob);
        emailSection = findViewById(R.id.rl_mail);
        mobSection = findViewById(R.id.rl_mobnum);

        backLayout = findViewById(R.id.back_linearlay);

        userNameText = findViewById(R.id.txt_user_name);
        // Uses the typeface field, which onCreate loads before calling this method. If it were
        // still null here, the views would keep their default font.
        userNameText.setTypeface(typeface);


        activateDateText = findViewById(R.id.txt_activatedate);
        activateDateText.setTypeface(typeface);

        expireDateText = findViewById(R.id.txt_expiredate);
        expireDateText.setTypeface(typeface);

        remainDaysText = findViewById(R.id.txt_remain_days);
        remainDaysText.setTypeface(typeface);

        emailText = findViewById(R.id.txt_email);
        emailText.setTypeface(typeface);

        mobileText = findViewById(R.id.txt_mobileno);
        mobileText.setTypeface(typeface);

        profileImage = findViewById(R.id.profile_image);
        backArrow = findViewById(R.id.imgView_backArrow);

        licenseKeyText = findViewById(R.id.txt_krypton_mobile_key);
        licenseKeyText.setTypeface(typeface);

        // Every clickable view routes to the single onClick, which tells them apart by view id.
        backLayout.setOnClickListener(this::onClick);
        backArrow.setOnClickListener(this::onClick);
        profileImage.setOnClickListener(this::onClick);
        verifyEmailIcon.setOnClickListener(this::onClick);
        verifyMobIcon.setOnClickListener(this::onClick);
        getOtpMobText.setOnClickListener(this::onClick);
        getOtpEmailText.setOnClickListener(this::onClick);
        verifyEmailText.setOnClickListener(this::onClick);
        verifyMobText.setOnClickListener(this::onClick);

        activity = this;
        createToast = new CreateToast(activity);

    }

    /**
     * Center-crops the bitmap to a square whose side is its smaller dimension, then masks it to a
     * circle. For example, a 400x300 image becomes a 300x300 square before masking. The result is
     * a new ARGB_8888 bitmap with transparent corners.
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        final int smallestCircle = Math.min(bitmap.getWidth(), bitmap.getHeight());
        final Bitmap finalBitmap;

        // extractThumbnail crops around the center, so the circle is taken from the middle of the
        // original picture.
        Bitmap extracted = ThumbnailUtils.extractThumbnail(bitmap, smallestCircle, smallestCircle);
        finalBitmap = Bitmap.createBitmap(extracted.getWidth(), extracted.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(finalBitmap);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, extracted.getWidth(), extracted.getHeight());
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);

        // Fills the canvas with fully transparent pixels, so everything outside the oval stays
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.RED);

        // The oval acts only as a mask. Its pixels mark where the image may appear, so the color
        // chosen has no effect on the result.
        canvas.drawOval(rectF, paint);

        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);

        // SRC_IN keeps each source pixel only where the canvas already holds the opaque oval, so
        // drawing the square image this way clips it to the circle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(extracted, rect, rect, paint);
        return finalBitmap;
    }

    /**
     * Asks the server to email an OTP to the new address. Only a "SENT" reply moves the email
     * section into the OTP step, which hides the address field, shows the OTP field and the verify
     * button, and relabels the button "Resend OTP".
     */
    private void getOtpForEmail(String LicenceKey, String EmailId) {

        ProgressDialog progressDialog = new ProgressDialog(ProfileActivity.this);
        progressDialog.setTitle("Please wait");
        progressDialog.setMessage("Sending OTP to your email...");
        // The dialog can't be cancelled, so every path below, including onFailure, dismisses it
        // itself; otherwise the screen would stay blocked.
        progressDialog.setCancelable(false);
        progressDialog.show();

        Call<String> call = apiInterface.sendOTPtoEmailidForVerify(LicenceKey, EmailId);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // A successful response may still carry a null body. Calling equalsIgnoreCase on
                // it then throws inside this try, and the catch still dismisses the dialog.
                try {
                    if (response.isSuccessful()) {
                        String responseFromServer = response.body();
                        if (responseFromServer.equalsIgnoreCase("NOT SENT")) {
                            Toast.makeText(getApplicationContext(), "Failed to send OTP. Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        } else if (responseFromServer.equalsIgnoreCase("INVALID / EMPTY OTP NUMBER")) {
                            Toast.makeText(getApplicationContext(), "Invalid or empty OTP", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        } else if (responseFromServer.equalsIgnoreCase("ER#Email - id invalid")) {
                            Toast.makeText(getApplicationContext(), "Email id invalid.", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        } else if (responseFromServer.equalsIgnoreCase("ER#Something went wrong,please try again")) {
                            Toast.makeText(getApplicationContext(), "Something Went Wrong, please try again.", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        } else if (responseFromServer.equalsIgnoreCase("SENT")) {
                            Toast.makeText(getApplicationContext(), "Otp sent to email.", Toast.LENGTH_SHORT).show();
                            // Shows the address being verified in the title slot, in a larger
                            // size, while the OTP is entered. resetForEmail restores the prompt
                            // and its 12-size text.
                            emailTitleText.setText(newEmail);
                            emailTitleText.setTextSize(18);
                            getOtpEmailText.setText("Resend OTP");
                            // The address field is only hidden, not cleared. The verify click
                            // reads newEmail from it again, so it must keep the typed address
                            // until resetForEmail clears it.
                            emailField.setVisibility(View.GONE);
                            otpEmailField.setVisibility(View.VISIBLE);
                            verifyEmailText.setVisibility(View.VISIBLE);
                            progressDialog.dismiss();
                        } else {
                            progressDialog.dismiss();
                        }
                    } else {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Mobile counterpart of getOtpForEmail. On "SENT" it switches the mobile section to the OTP
     * step the same way, and the hidden number field keeps its text for the verify click.
     */
    private void getOtpForMobNo(String LicenceKey, String MobileNo) {

        ProgressDialog progressDialog = new ProgressDialog(ProfileActivity.this);
        progressDialog.setTitle("Please wait");
        progressDialog.setMessage("Sending OTP to your mobile number...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        Call<String> call = apiInterface.sendOTPtoMobNoForVerify(LicenceKey, MobileNo);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                try {
                    if (response.isSuccessful()) {
                        String responseFromServer = response.body();
                        if (responseFromServer.equalsIgnoreCase("ER#Record not found")) {
                            Toast.makeText(getApplicationContext(), "Record not found.", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        } else if (responseFromServer.equalsIgnoreCase("ER#NOT SENT")) {
                            Toast.makeText(getApplicationContext(), "Record not found.", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        } else if (responseFromServer.equalsIgnoreCase("ER#Something went wrong, please try again")) {
                            Toast.makeText(getApplicationContext(), "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        } else if (responseFromServer.equalsIgnoreCase("SENT")) {
                            Toast.makeText(getApplicationContext(), "Otp sent to mobile number.", Toast.LENGTH_SHORT).show();
                            mobTitleText.setText(newMobNo);
                            mobTitleText.setTextSize(18);
                            getOtpMobText.setText("Resend OTP");
                            mobField.setVisibility(View.GONE);
                            otpMobField.setVisibility(View.VISIBLE);
                            verifyMobText.setVisibility(View.VISIBLE);
                            progressDialog.dismiss();
                        } else {
                            progressDialog.dismiss();
                        }
                    } else {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Returns true when the input does NOT match emailPattern. onClick therefore treats a true
     * result as grounds to reject the address.
     */
    public static boolean isValidEmail(final String email) {
        Matcher matcher = emailPattern.matcher(email);
        return !matcher.matches();
    }

    /**
     * Puts the email section back in its first step: both inputs cleared, the prompt title
     * restored at size 12, "Get OTP" label, address field shown, OTP field and verify button
     * hidden. Called when the section opens and after a successful update.
     */
    private void resetForEmail() {
        otpEmailField.getText().clear();
        emailField.getText().clear();
        emailTitleText.setTextSize(12);
        getOtpEmailText.setText("Get OTP");
        emailTitleText.setText("Enter new email id");
        emailField.setVisibility(View.VISIBLE);
        otpEmailField.setVisibility(View.GONE);
        verifyEmailText.setVisibility(View.GONE);
    }

    /**
     * Same reset as resetForEmail, applied to the mobile-number section.
     */
    private void resetForMobNo() {
        otpMobField.getText().clear();
        mobField.getText().clear();
        mobTitleText.setText("Enter new mobile number");
        mobTitleText.setTextSize(12);
        getOtpMobText.setText("Get OTP");
        mobField.setVisibility(View.VISIBLE);
        otpMobField.setVisibility(View.GONE);
        verifyMobText.setVisibility(View.GONE);
    }

    /**
     * Free-trial users have a non-empty "FreeTrialExpiry" entry. For them, the stored trial dates
     * replace the dates set by setValueToFields. Either way, the remaining days are computed from
     * whatever the expiry view now shows.
     */
    private void setFreeTrialFields() {
        // A NullPointerException anywhere in this method is swallowed and leaves the
        // remaining-days view unchanged.
        try {
            String fDate = prefs.getString("FreeTrialExpiry", "");
            String aDate = prefs.getString("FreeTrialActiv", "");
            // More than one character is needed, so an empty entry or a one-character value falls
            // through to the licensed branch.
            if (fDate.length() > 1) {
                expireDateText.setText(fDate);
                activateDateText.setText(aDate);

                String EndTime = expireDateText.getText().toString().trim();

                // Trial dates are parsed as day-month-year with dashes. A trial expiry stored in
                // any other shape throws ParseException, and the remaining-days text is not set.
                SimpleDateFormat myFormat = new SimpleDateFormat("dd-MM-yyyy");
                Date date = new Date();
                // Formatting today and parsing it back gives midnight of today. The difference
                // therefore counts whole calendar days and does not depend on the current time of
                // day.
                String enddate = myFormat.format(date);

                Date d1 = null;
                Date d2 = null;

                try {
                    d1 = myFormat.parse(enddate);
                    d2 = myFormat.parse(EndTime);

                    //in milliseconds
                    long diff = d2.getTime() - d1.getTime();

                    //in days
                    long diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

                    // TimeUnit conversion truncates toward zero. A difference of 259,200,000 ms
                    // gives 3. A gap one hour short of three days (255,600,000 ms) gives 2. A past
                    // expiry gives a negative count.
                    remainDaysText.setText("Remaining Days: " + diffDays);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                // The licensed branch uses slashes, matching the dd/MM/yyyy text that
                // setValueToFields writes into the expiry view.
                SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date date = new Date();
                System.out.println(myFormat.format(date));

                // Reads the text setValueToFields placed in the view. If that step did not set a
                // parseable date, trimming leaves text that fails to parse, and the ParseException
                // is only printed.
                String EndTime = expireDateText.getText().toString().trim();

                Date d1 = null;
                Date d2 = null;

                try {
                    // The round trip through format and parse drops the time of day, as in the
                    // trial branch.
                    d1 = myFormat.parse(myFormat.format(date));
                    d2 = myFormat.parse(EndTime);

                    //in milliseconds
                    long diff = d2.getTime() - d1.getTime();

                    //in days
                    long diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

                    remainDaysText.setText("Remaining Days: " + diffDays);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }catch (NullPointerException e) {
        }
    }

    /**
     * Copies stored customer values into the fields and views. The stored values come from
     * elsewhere in the app, under the keys read here. Any exception not caught by an inner block
     * aborts the rest of this method, leaving later views at their layout defaults.
     */
    private void setValueToFields() {
        try {
            // The default is a single space, not an empty string. A missing key therefore passes
            // the isEmpty checks below and puts a blank into the view.
            custName = prefs.getString("CustName", " ");
            custEmail = prefs.getString("CustEmail", " ");
            custMobNo = prefs.getString("CustomerMobNo", " ");
            keyExpiryDate = prefs.getString("KeyExpiryDate", " ");
            licKey = prefs.getString("LicKey", " ");
            activeDateFromServer = prefs.getString("ActiveDateFromServer", " ");
            String profile_image = prefs.getString("ProfileImage", "");
            // The image is only decoded and shown when a Base64 string was saved, for example by
            // onActivityResult.
            if (!TextUtils.isEmpty(profile_image)) {
                Bitmap file = FragmentDrawer.decodeBase64(profile_image);
                // Crops the decoded image to a circle before wrapping it, so the drawable's own
                // corner rounding works on an already circular bitmap.
                Bitmap roundedBitmap = getCircleBitmap(file);
                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), roundedBitmap);
                circularBitmapDrawable.setCornerRadius(100);
                circularBitmapDrawable.setAntiAlias(true);
                profileImage.setImageDrawable(circularBitmapDrawable);
            }

            if (!custName.isEmpty()) {
                userNameText.setText(custName);
            }

            if (!activeDateFromServer.isEmpty()) {
                // Drops the last four characters before parsing with the pattern below. A value
                // shorter than four characters, such as the one-space default, makes substring
                // throw. The outer catch then skips the expiry date, email, mobile and license
                // views.
                String d = activeDateFromServer.substring(0, activeDateFromServer.length() - 4);
                try {
                    // No locale is given, so the month abbreviation is parsed in the device's
                    // default locale. The result is printed in English as day/month/year.
                    SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss");
                    Date date = sdf.parse(d);
                    SimpleDateFormat printFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                    activateDateText.setText(printFormat.format(date));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!keyExpiryDate.isEmpty()) {
                try {
                    // The key expiry is stored as year-month-day and rewritten as dd/MM/yyyy.
                    // setFreeTrialFields later parses it back with that pattern for licensed
                    // users.
                    SimpleDateFormat sdfP = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = sdfP.parse(keyExpiryDate);
                    SimpleDateFormat printFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                    expireDateText.setText(printFormat.format(date));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!custEmail.isEmpty()) {
                emailText.setText(custEmail);
            }
            if (!custMobNo.isEmpty()) {
                mobileText.setText(custMobNo);
            }
            if (!licKey.isEmpty()) {
                licenseKeyText.setText(licKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new bottom sheet each call. The first argument fills the title view and the second
     * fills the content view.
     */
    private void showBottomSheetDialog(String msg , String number) {
        try {
            final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
            View bottomSheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_dialog, null);
            bottomSheetDialog.setContentView(bottomSheetView);
            TextView mobNo = bottomSheetDialog.findViewById(R.id.tv_title);
            TextView message = bottomSheetDialog.findViewById(R.id.tv_content);

            mobNo.setText(msg);
            message.setText(number);

            bottomSheetDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showToast(String message) {
        Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
    }

    /**
     * Counts only an empty string as empty. Text of spaces is not empty here, although callers
     * trim it when reading the value.
     */
    boolean isFieldEmpty(EditText editText) {
        return TextUtils.isEmpty(editText.getText().toString());
    }

    /**
     * Final step of the email change, started by verifyOtpForEmail with the same OTP. Only
     * "Updated successfully" persists the new address, refreshes the profile text, closes the edit
     * section and shows a confirmation sheet.
     */
    private void updateEmail(String licenseKey, String customerEmail, String updatedEmail, String otp) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Please wait");
        progressDialog.setMessage("Updating your new email...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Sends the license key, the current address, the new address and the OTP, in that order.
        Call<String> call = apiInterface.updateEmail(licenseKey,customerEmail,updatedEmail,otp);
       call.enqueue(new Callback<String>() {
           @Override
           public void onResponse(Call<String> call, Response<String> response) {
               try {
                   if (response.isSuccessful()) {
                       String responseFromServer = response.body();
                       if (responseFromServer.equalsIgnoreCase("ER#Record not found")) {
                           Toast.makeText(getApplicationContext(), "Record not found.", Toast.LENGTH_SHORT).show();
                           progressDialog.dismiss();
                       } else if (responseFromServer.equalsIgnoreCase("ER#Something went wrong,please try again")) {
                           Toast.makeText(getApplicationContext(), "Something went wrong,please try again later.", Toast.LENGTH_SHORT).show();
                           progressDialog.dismiss();
                       } else if (responseFromServer.equalsIgnoreCase("Updated successfully")) {
                           // apply() writes asynchronously. The view is updated directly below, so
                           // the screen does not wait for the write.
                           prefsEditor = prefs.edit();
                           prefsEditor.putString("CustEmail", updatedEmail);
                           prefsEditor.apply();
                           verifyEmailIcon.setImageDrawable(getApplicationContext().getDrawable(R.drawable.ic_update_profile_details));
                           emailEditing = false;
                           emailText.setText(updatedEmail);
                           // The reset and the GONE visibility run after the icon and flag change,
                           // so the next icon tap reopens the section from a clean first step.
                           resetForEmail();
                           emailSection.setVisibility(View.GONE);
                           showBottomSheetDialog("Email updated successfully",updatedEmail);
                           progressDialog.dismiss();
                       } else {
                           progressDialog.dismiss();
                       }
                   }else {
                       progressDialog.dismiss();
                       // Non-2xx status codes are passed to the CreateToast helper. Unmatched 2xx
                       // replies only close the dialog.
                       int code = response.code();
                       createToast.serverResponse(code);
                   }
               } catch (Exception e) {
                   e.printStackTrace();
                   progressDialog.dismiss();
               }

           }

           @Override
           public void onFailure(Call<String> call, Throwable t) {
               progressDialog.dismiss();
           }
       });
    }

    /**
     * Mobile counterpart of updateEmail. On success it stores and shows newMobNo rather than the
     * updatedNumber parameter; verifyOtpForMobileNo passes the same value for both.
     */
    private void updateMobileNo(String linceseKey,String customerNumber, String updatedNumber, String otp) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Please wait");
        progressDialog.setMessage("Updating your new mobile number...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        Call<String> call = apiInterface.updateMobileNo(linceseKey, customerNumber, updatedNumber, otp);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response.isSuccessful()) {
                        String responseFromServer = response.body();
                        if (responseFromServer.equalsIgnoreCase("ER#Serialno is empty or invalid !")) {
                            Toast.makeText(getApplicationContext(), "Serial number is empty or invalid.", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        } else if (responseFromServer.equalsIgnoreCase("ER#Record not found")) {
                            Toast.makeText(getApplicationContext(), "Record not found.", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        } else if (responseFromServer.equalsIgnoreCase("ER#Something went wrong,please try again")) {
                            Toast.makeText(getApplicationContext(), "Something went wrong,please try again later.", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        } else if (responseFromServer.equalsIgnoreCase("Updated successfully")) {
                            prefsEditor = prefs.edit();
                            // Saved under the same "CustomerMobNo" key that setValueToFields
                            // reads, so the new number shows on the next visit too.
                            prefsEditor.putString("CustomerMobNo", newMobNo);
                            prefsEditor.apply();
                            progressDialog.dismiss();
                            verifyMobIcon.setImageDrawable(getApplicationContext().getDrawable(R.drawable.ic_update_profile_details));
                            mobEditing = false;
                            mobileText.setText(newMobNo);
                            resetForMobNo();
                            mobSection.setVisibility(View.GONE);

                            showBottomSheetDialog("Mobile number updated successfully", newMobNo);

                        } else {
                            progressDialog.dismiss();
                        }
                    }else {
                        progressDialog.dismiss();
                        int code = response.code();
                        createToast.serverResponse(code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }

            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progressDialog.dismiss();
            }
        });

    }

    /**
     * Checks the email OTP with the server. Only "OTP Verified" leads to updateEmail, which uses
     * custEmail and newEmail from the earlier clicks. Unlike the OTP request, any unmatched 2xx
     * reply shows a generic error toast.
     */
    private void verifyOtpForEmail(String linceseKey,String otp) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Please wait");
        progressDialog.setMessage("Verifying OTP...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        Call<String> call = apiInterface.verifyEmailId(linceseKey, otp);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response.isSuccessful()) {
                        String responseFromServer = response.body();
                        if (responseFromServer.equalsIgnoreCase("ER#OTP invalid")) {
                            Toast.makeText(getApplicationContext(), "Invalid OTP.", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        } else if (responseFromServer.equalsIgnoreCase("No Records Founds")) {
                            Toast.makeText(getApplicationContext(), "No Records Founds.", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        } else if (responseFromServer.equalsIgnoreCase("Your otp is expired")) {
                            Toast.makeText(getApplicationContext(), "Your otp is expired.", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        } else if (responseFromServer.equalsIgnoreCase("OTP Verified")) {
                            Toast.makeText(getApplicationContext(), "OTP Verified.", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                            // The dialog is dismissed before updateEmail opens its own dialog, so
                            // only one progress dialog is visible at a time.
                            updateEmail(linceseKey, custEmail, newEmail, otp);
                        } else {
                            Toast.makeText(getApplicationContext(), "Something Went Wrong,please try again.", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }
                    }else {
                        progressDialog.dismiss();
                        int code = response.code();
                        createToast.serverResponse(code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progressDialog.dismiss();

            }
        });


    }

    /**
     * Checks the mobile OTP. On "OTP Verified" it chains to updateMobileNo with custMobNo,
     * captured when the OTP was requested, and newMobNo, re-read by the verify click.
     */
    private void verifyOtpForMobileNo(String licenceKey, String mobileOtp) {

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Please wait");
        progressDialog.setMessage("Verifying your new mobile number...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        Call<String> call = apiInterface.verifyMobileNo(licenceKey, mobileOtp);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response.isSuccessful()) {
                        String responseFromServer = response.body();
                        // The expired-OTP reply matched here carries the "ER#" prefix, unlike the
                        // email flow's expired reply.
                        if (responseFromServer.equalsIgnoreCase("ER#OTP invalid")) {
                            Toast.makeText(getApplicationContext(), "Invalid OTP. ", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        } else if (responseFromServer.equalsIgnoreCase("ER#Your otp is expired")) {
                            Toast.makeText(getApplicationContext(), "Otp is expired.", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        } else if (responseFromServer.equalsIgnoreCase("OTP Verified")) {
                            Toast.makeText(getApplicationContext(), "OTP Verified.", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                            updateMobileNo(licenceKey, custMobNo, newMobNo, mobileOtp);
                        } else {
                            Toast.makeText(getApplicationContext(), "Something Went Wrong,please try again.", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }
                    } else {
                        progressDialog.dismiss();
                        int code = response.code();
                        createToast.serverResponse(code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Handles the gallery pick started from the profile image click. Only request code 100 with
     * RESULT_OK is processed. Any failure while loading, encoding or storing is printed, and the
     * old image stays.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 100) && (resultCode == RESULT_OK)) {
            Uri selectedImage = data.getData();
            Bitmap bitmapImage;
            try {
                bitmapImage = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage);

                String profileImageBase64 = FragmentDrawer.encodeTobase64(bitmapImage);
                // Reopens the same preferences file rather than using prefs, so the saved image is
                // the one setValueToFields decodes on the next launch.
                prefsEditor = getSharedPreferences(MyPREFERENCES, prefsMode).edit();
                prefsEditor.putString("ProfileImage", profileImageBase64);
                // commit() writes synchronously, so the image is stored before the drawable is
                // built.
                prefsEditor.commit();
                // The full-size picked bitmap is both stored and shown. Only the displayed copy is
                // cropped to a circle.
                Bitmap roundedBitmap = getCircleBitmap(bitmapImage);
                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), roundedBitmap);
                circularBitmapDrawable.setCornerRadius(100);
                circularBitmapDrawable.setAntiAlias(true);
                profileImage.setImageDrawable(circularBitmapDrawable);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Back goes to MainActivity as a new start and finishes this screen, the same as the on-screen
     * back controls.
     */
    @Override
    public void onBackPressed() {
        Intent settingsIntent = new Intent(ProfileActivity.this, MainActivity.class);
        startActivity(settingsIntent);
        finish();
    }

    /**
     * One handler for every registered view. The email and mobile branches carry out the steps of
     * each change: open the section, request an OTP, then verify it, which chains into the update.
     */
    @Override
    public void onClick(View v) {
        // Each validation failure clears this flag, so one check can block the request without
        // returning early from the switch.
        boolean isConform = true;
        Intent intent;
        switch (v.getId()){
            case R.id.tv_getotpemail:
                // Captures the new address and the one currently shown. The shown one becomes
                // custEmail, which updateEmail later sends as the current address.
                newEmail = emailField.getText().toString().trim();
                custEmail = emailText.getText().toString().trim();
                // isValidEmail returns true for a non-matching address, so this rejects empty
                // input and any input that fails emailPattern.
                if (isFieldEmpty(emailField) || isValidEmail(emailField.getText().toString().trim())) {
                    showToast("Valid email is required!");
                    isConform = false;
                }
                if (isConform) {
                    // The comparison ignores case, so the same address in different capitals
                    // counts as unchanged and is not sent.
                    if (custEmail.equalsIgnoreCase(newEmail)){
                        showToast("Enter new email id");
                        emailField.getText().clear();
                    }else {
                        getOtpForEmail(licKey, newEmail);
                    }
                }
                break;
            case R.id.tv_verifyemail:
                // Re-reads the hidden address field, which still holds the address the OTP was
                // sent to.
                newEmail = emailField.getText().toString().trim();
                // An OTP with fewer than 4 characters is rejected without a request. Longer
                // entries are sent unchanged.
                if (isFieldEmpty(otpEmailField) || otpEmailField.length() < 4) {
                    showToast("Enter valid OTP");
                    isConform = false;
                }
                if (isConform) {
                    String eOtp = otpEmailField.getText().toString().trim();
                    verifyOtpForEmail(licKey, eOtp);
                }
                break;
            case R.id.iv_verifyemail:
                // Toggles the email edit section. Opening it always resets it to the first step.
                // Closing it only hides it, so partly typed input remains until the next opening
                // resets it.
                if (!emailEditing) {
                    resetForEmail();
                    verifyEmailIcon.setImageDrawable(getApplicationContext().getDrawable(R.drawable.ic_close_d));
                    emailSection.setVisibility(View.VISIBLE);
                    emailEditing = true;
                }else {
                    verifyEmailIcon.setImageDrawable(getApplicationContext().getDrawable(R.drawable.ic_update_profile_details));
                    emailSection.setVisibility(View.GONE);
                    emailEditing = false;
                }

                break;
            case R.id.tv_getotpmobno:
                newMobNo = mobField.getText().toString().trim();
                custMobNo = mobileText.getText().toString().trim();
                // Only a minimum length is checked. A 9-character entry is rejected, while 10 or
                // more characters of any kind pass.
                if (isFieldEmpty(mobField) || mobField.length() < 10) {
                    showToast("10 digit whatsapp number is required!");
                    isConform = false;
                }
                if (isConform) {
                    // Unlike the email check, this comparison is exact and case-sensitive.
                    if (custMobNo.equals(newMobNo)){
                        showToast("Enter new number");
                        mobField.getText().clear();
                    }else {
                        getOtpForMobNo(licKey, newMobNo);
                    }
                }
                break;
            case R.id.tv_verifymobno:
                // Re-reads the hidden number field, which keeps the number the OTP was sent to.
                newMobNo = mobField.getText().toString().trim();
                if (isFieldEmpty(otpMobField) || otpMobField.length() < 4) {
                    showToast("Enter valid OTP");
                    isConform = false;
                }
                if (isConform) {
                    String mOtp = otpMobField.getText().toString().trim();
                    verifyOtpForMobileNo(licKey, mOtp);
                }
                break;
            case R.id.iv_verifymob:
                if (!mobEditing) {
                    resetForMobNo();
                    verifyMobIcon.setImageDrawable(getApplicationContext().getDrawable(R.drawable.ic_close_d));
                    mobSection.setVisibility(View.VISIBLE);
                    mobEditing = true;
                }else {
                    verifyMobIcon.setImageDrawable(getApplicationContext().getDrawable(R.drawable.ic_update_profile_details));
                    mobSection.setVisibility(View.GONE);
                    mobEditing = false;
                }
                break;
            case R.id.back_linearlay:
            case R.id.imgView_backArrow:
                // Back controls start MainActivity explicitly and finish this screen, rather than
                // relying on the back stack.
                intent = new Intent(ProfileActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.profile_image:
                // Request code 100 must match the check in onActivityResult, or the picked image
                // is ignored.
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 100);
                break;
        }
    }



    /**
     * The order of calls matters. The typeface and prefs must exist before findViewById() and
     * setValueToFields() use them. setFreeTrialFields() comes last because its licensed branch
     * reads the expiry date that setValueToFields() wrote into the view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        typeface= Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        prefs=getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);

        findViewById();
        setValueToFields();
        setFreeTrialFields();

    }
}
