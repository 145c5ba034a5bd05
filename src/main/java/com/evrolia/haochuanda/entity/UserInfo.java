/*
 * Maps a user profile to a table named UserInfo through xUtils database annotations: _id is the
 * identity column and every other field maps to a column of the same name. The class is a plain
 * holder with a no-argument constructor, a full constructor and accessors, and it does not touch
 * the database itself. Its table is separate from the user_info table that UserDbOpenHelper
 * creates, and the column sets differ: this one adds fields such as customerHeadImg, company,
 * gender, page and rows, and has no password or area column.
 */
package com.evrolia.haochuanda.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

//=======================================个人信息（数据库）======================================================
/**
* 个人信息数据库配置
*/
@Table(name = "UserInfo")
public class UserInfo {
	/**
	 * The integer key lives in column _id; every other persisted field is a String.
	 */
	@Id(column = "_id")
	private int _id;
	/**
	 * cust_userId is a plain column here, because the key is _id.
	 */
	@Column(column = "cust_userId")
	private String cust_userId;
	@Column(column = "customerName")
	private String customerName;
	@Column(column = "customerHeadImg")
	private String customerHeadImg;
	@Column(column = "company")
	private String company;
	@Column(column = "customerSFZ")
	private String customerSFZ;
	@Column(column = "customerPhone")
	private String customerPhone;
	@Column(column = "customerID")
	private String customerID;
	@Column(column = "jSESSIONID")
	private String jSESSIONID;
	@Column(column = "grade")
	private String grade;
	@Column(column = "instructor")
	private String instructor;
	@Column(column = "referrer")
	private String referrer;
	@Column(column = "major")
	private String major;
	@Column(column = "relation")
	private String relation;
	@Column(column = "series")
	private String series;
	@Column(column = "year")
	private String year;
	@Column(column = "selfhoodsign")
	private String selfhoodsign;
	/**
	 * page and rows are persisted as columns too, with the same names as the body parameters that
	 * getLocalSchoolMate sends.
	 */
	@Column(column = "page")
	private String page;
	@Column(column = "rows")
	private String rows;
	/**
	 * gender and genderStr are two separate columns, and nothing here derives one from the other.
	 */
	@Column(column = "gender")
	private String gender;
	@Column(column = "genderStr")
	private String genderStr;
	@Column(column = "areaStr")
	private String areaStr;
	@Column(column = "loginname")
	private String loginname;
	@Column(column = "college")
	private String college;
	@Override
	public String toString() {
		// Lists the fields in alphabetical order with _id last, the same order the full
		// constructor takes its parameters.
		return "UserInfo [areaStr=" + areaStr + ", college=" + college
				+ ", company=" + company + ", cust_userId=" + cust_userId
				+ ", customerHeadImg=" + customerHeadImg + ", customerID="
				+ customerID + ", customerName=" + customerName
				+ ", customerPhone=" + customerPhone + ", customerSFZ="
				+ customerSFZ + ", gender=" + gender + ", genderStr="
				+ genderStr + ", grade=" + grade + ", instructor=" + instructor
				+ ", jSESSIONID=" + jSESSIONID + ", loginname=" + loginname
				+ ", major=" + major + ", page=" + page + ", referrer="
				+ referrer + ", relation=" + relation + ", rows=" + rows
				+ ", selfhoodsign=" + selfhoodsign + ", series=" + series
				+ ", year=" + year + ", _id=" + _id + "]";
	}
	/**
	 * The accessors read and write fields with no checks, so null values pass straight through.
	 */
	public String getAreaStr() {
		return areaStr;
	}
	public void setAreaStr(String areaStr) {
		this.areaStr = areaStr;
	}
	
	public String getCollege() {
		return college;
	}
	public void setCollege(String college) {
		this.college = college;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getCust_userId() {
		return cust_userId;
	}
	public void setCust_userId(String cust_userId) {
		this.cust_userId = cust_userId;
	}
	public String getCustomerHeadImg() {
		return customerHeadImg;
	}
	public void setCustomerHeadImg(String customerHeadImg) {
		this.customerHeadImg = customerHeadImg;
	}
	public String getCustomerID() {
		return customerID;
	}
	public void setCustomerID(String customerID) {
		this.customerID = customerID;
	}
	public String getCustomerName() {
		return customerName;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	public String getCustomerPhone() {
		return customerPhone;
	}
	public void setCustomerPhone(String customerPhone) {
		this.customerPhone = customerPhone;
	}
	public String getCustomerSFZ() {
		return customerSFZ;
	}
	public void setCustomerSFZ(String customerSFZ) {
		this.customerSFZ = customerSFZ;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getGenderStr() {
		return genderStr;
	}
	public void setGenderStr(String genderStr) {
		this.genderStr = genderStr;
	}
	public String getGrade() {
		return grade;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
	public String getInstructor() {
		return instructor;
	}
	public void setInstructor(String instructor) {
		this.instructor = instructor;
	}
	/**
	 * The accessor pair keeps the lower-case j of the field name, giving getjSESSIONID and
	 * setjSESSIONID.
	 */
	public String getjSESSIONID() {
		return jSESSIONID;
	}
	public void setjSESSIONID(String jSESSIONID) {
		this.jSESSIONID = jSESSIONID;
	}
	public String getLoginname() {
		return loginname;
	}
	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}
	public String getMajor() {
		return major;
	}
	public void setMajor(String major) {
		this.major = major;
	}
	public String getPage() {
		return page;
	}
	public void setPage(String page) {
		this.page = page;
	}
	public String getReferrer() {
		return referrer;
	}
	public void setReferrer(String referrer) {
		this.referrer = referrer;
	}
	public String getRelation() {
		return relation;
	}
	public void setRelation(String relation) {
		this.relation = relation;
	}
	public String getRows() {
		return rows;
	}
	public void setRows(String rows) {
		this.rows = rows;
	}
	public String getSelfhoodsign() {
		return selfhoodsign;
	}
	public void setSelfhoodsign(String selfhoodsign) {
		this.selfhoodsign = selfhoodsign;
	}
	public String getSeries() {
		return series;
	}
	public void setSeries(String series) {
		this.series = series;
	}
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	/**
	 * Leaves every String field null and _id at 0.
	 */
	public UserInfo() {
		super();
	}
	/**
	 * Takes 24 arguments in the alphabetical order of the field names, with _id last. 23 of them
	 * are Strings, so an argument passed in the wrong position still compiles.
	 */
	public UserInfo(String areaStr, String college, String company,
			String cust_userId, String customerHeadImg, String customerID,
			String customerName, String customerPhone, String customerSFZ,
			String gender, String genderStr, String grade, String instructor,
			String jSESSIONID, String loginname, String major, String page,
			String referrer, String relation, String rows,
			String selfhoodsign, String series, String year, int _id) {
		super();
		this.areaStr = areaStr;
		this.college = college;
		this.company = company;
		this.cust_userId = cust_userId;
		this.customerHeadImg = customerHeadImg;
		this.customerID = customerID;
		this.customerName = customerName;
		this.customerPhone = customerPhone;
		this.customerSFZ = customerSFZ;
		this.gender = gender;
		this.genderStr = genderStr;
		this.grade = grade;
		this.instructor = instructor;
		this.jSESSIONID = jSESSIONID;
		this.loginname = loginname;
		this.major = major;
		this.page = page;
		this.referrer = referrer;
		this.relation = relation;
		this.rows = rows;
		this.selfhoodsign = selfhoodsign;
		this.series = series;
		this.year = year;
		this._id = _id;
	}
	
	
}
