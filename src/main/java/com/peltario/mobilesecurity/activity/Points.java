/*
 * Gson data model for a JSON reply that carries a status code, a message, a list of records, a
 * user object and a points total. Gson fills the private fields by their @SerializedName keys, and
 * the getters return whatever was parsed, so any key missing from the JSON leaves its field null.
 * Res has its own nested Data type with the same keys as Points.Data, and Res.redeemlist is typed
 * against it. No method checks or converts values, and date-like fields stay as raw strings.
 */
package com.peltario.mobilesecurity.activity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("ALL")
public class Points {

	@SerializedName("status")
	@Expose
	private Integer status;
	@SerializedName("message")
	@Expose
	private String message;
	@SerializedName("data")
	@Expose
	private List<Data> data = null;
	@SerializedName("res")
	@Expose
	private Res res;
	@SerializedName("points")
	@Expose
	private Integer points;

	public List<Data> getData() {
		return data;
	}

	public String getMessage() {
		return message;
	}

	public Integer getPoints() {
		return points;
	}

	public Res getRes() {
		return res;
	}

	public Integer getStatus() { return status; }

	public void setData(List<Data> data) { this.data = data; }

	public void setMessage(String message) { this.message = message; }

	public void setPoints(Integer points) { this.points = points; }

	public void setRes(Res res) { this.res = res; }

	public void setStatus(Integer status) { this.status = status; }

	/**
	 * One record in the top-level "data" array. Its keys match Res.Data exactly, but it is a
	 * distinct class, so instances of one can't go into a list typed for the other.
	 */
	public static class Data {

		@SerializedName("rr_id")
		@Expose
		private Integer rrId;
		@SerializedName("rr_by")
		@Expose
		private Integer rrBy;
		@SerializedName("rr_on")
		@Expose
		private String rrOn;
		@SerializedName("rr_from_app")
		@Expose
		private String rrFromApp;
		@SerializedName("rr_status")
		@Expose
		private String rrStatus;
		@SerializedName("rr_points")
		@Expose
		private Integer rrPoints;
		@SerializedName("rr_comments")
		@Expose
		private String rrComments;
		@SerializedName("rr_coupon")
		@Expose
		private String rr_coupon;
		@SerializedName("rr_updated_on")
		@Expose
		private String rrUpdatedOn;

		public Integer getRrBy() {
			return rrBy;
		}

		public String getRrComments() {
			return rrComments;
		}

		public String getRrFromApp() {
			return rrFromApp;
		}

		public Integer getRrId() {
			return rrId;
		}

		public String getRrOn() {
			return rrOn;
		}

		public Integer getRrPoints() {
			return rrPoints;
		}

		public String getRrStatus() {
			return rrStatus;
		}

		public String getRrUpdatedOn() {
			return rrUpdatedOn;
		}

		public String getRr_coupon() {
			return rr_coupon;
		}

		public void setRrBy(Integer rrBy) {
			this.rrBy = rrBy;
		}

		public void setRrComments(String rrComments) {
			this.rrComments = rrComments;
		}

		public void setRrFromApp(String rrFromApp) {
			this.rrFromApp = rrFromApp;
		}

		public void setRrId(Integer rrId) {
			this.rrId = rrId;
		}

		public void setRrOn(String rrOn) {
			this.rrOn = rrOn;
		}

		public void setRrPoints(Integer rrPoints) {
			this.rrPoints = rrPoints;
		}

		public void setRrStatus(String rrStatus) {
			this.rrStatus = rrStatus;
		}

		public void setRrUpdatedOn(String rrUpdatedOn) {
			this.rrUpdatedOn = rrUpdatedOn;
		}

		public void setRr_coupon(String rr_coupon) {
			this.rr_coupon = rr_coupon;
		}

	}

	/**
	 * Holds the "res" object: a user's profile fields plus a "redeemlist" array.
	 */
	public static class Res {
		@SerializedName("hmu_id")
		@Expose
		private Integer hmuId;
		@SerializedName("user_name")
		@Expose
		private String userName;
		@SerializedName("email")
		@Expose
		private Object email;
		@SerializedName("mobile")
		@Expose
		private String mobile;
		@SerializedName("points")
		@Expose
		private Integer points;
		@SerializedName("dob")
		@Expose
		private String dob;
		/**
		 * These flags are Integers, so a JSON true or false under these keys fails to parse
		 * instead of becoming 1 or 0.
		 */
		@SerializedName("isActive")
		@Expose
		private Integer isActive;
		@SerializedName("is_mobile_verified")
		@Expose
		private Integer isMobileVerified;
		@SerializedName("referral_code")
		@Expose
		private String referralCode;
		@SerializedName("redeemlist")
		@Expose
		private List<Data> redeemlist = null;

		public String getDob() { return dob; }

		public Object getEmail() { return email; }

		public Integer getHmuId() { return hmuId; }

		public Integer getIsActive() { return isActive; }

		public Integer getIsMobileVerified() { return isMobileVerified; }

		public String getMobile() { return mobile; }

		public Integer getPoints() { return points; }

		public List<Data> getRedeemlist() { return redeemlist; }

		public String getReferralCode() { return referralCode; }

		public String getUserName() { return userName; }

		public void setDob(String dob) { this.dob = dob; }

		public void setEmail(Object email) { this.email = email; }

		public void setHmuId(Integer hmuId) { this.hmuId = hmuId; }

		public void setIsActive(Integer isActive) { this.isActive = isActive; }

		public void setIsMobileVerified(Integer isMobileVerified) { this.isMobileVerified = isMobileVerified; }

		public void setMobile(String mobile) { this.mobile = mobile; }

		public void setPoints(Integer points) { this.points = points; }

		public void setRedeemlist(List<Data> redeemlist) { this.redeemlist = redeemlist; }

		public void setReferralCode(String referralCode) { this.referralCode = referralCode; }

		public void setUserName(String userName) { this.userName = userName; }

		/**
		 * Copy of Points.Data used for redeemlist elements. A field added to one class has to be
		 * added to the other if both JSON shapes should carry it.
		 */
		public static class Data {

			@SerializedName("rr_id")
			@Expose
			private Integer rrId;
			@SerializedName("rr_by")
			@Expose
			private Integer rrBy;
			@SerializedName("rr_on")
			@Expose
			private String rrOn;
			@SerializedName("rr_from_app")
			@Expose
			private String rrFromApp;
			@SerializedName("rr_status")
			@Expose
			private String rrStatus;
			@SerializedName("rr_points")
			@Expose
			private Integer rrPoints;
			@SerializedName("rr_comments")
			@Expose
			private String rrComments;

			@SerializedName("rr_coupon")
			@Expose
			private String rr_coupon;

			@SerializedName("rr_updated_on")
			@Expose
			private String rrUpdatedOn;

			public Integer getRrBy() { return rrBy; }

			public String getRrComments() { return rrComments; }

			public String getRrFromApp() { return rrFromApp; }

			public Integer getRrId() { return rrId; }

			public String getRrOn() { return rrOn; }

			public Integer getRrPoints() { return rrPoints; }

			public String getRrStatus() { return rrStatus; }

			public String getRrUpdatedOn() { return rrUpdatedOn; }

			public String getRr_coupon() {
				return rr_coupon;
			}

			public void setRrBy(Integer rrBy) { this.rrBy = rrBy; }

			public void setRrComments(String rrComments) { this.rrComments = rrComments; }

			public void setRrFromApp(String rrFromApp) { this.rrFromApp = rrFromApp; }

			public void setRrId(Integer rrId) { this.rrId = rrId; }

			public void setRrOn(String rrOn) { this.rrOn = rrOn; }

			public void setRrPoints(Integer rrPoints) { this.rrPoints = rrPoints; }

			public void setRrStatus(String rrStatus) { this.rrStatus = rrStatus; }

			public void setRrUpdatedOn(String rrUpdatedOn) { this.rrUpdatedOn = rrUpdatedOn; }

			public void setRr_coupon(String rr_coupon) {
				this.rr_coupon = rr_coupon;
			}

		}
	}
}
