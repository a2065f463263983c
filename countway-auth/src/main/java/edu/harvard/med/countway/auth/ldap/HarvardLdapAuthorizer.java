/*
 * Decides whether the person with a given huid is authorized, from directory attributes loaded
 * once in the constructor. setAuthorized joins the is* predicates in a fixed order with ||, so
 * evaluation stops at the first match and authorization is fixed at construction. Each matching
 * predicate writes userClass as a side effect, leaving the class of the first top-level match. If
 * none matches, authorized is false and userClass stays null. Every attribute test goes through
 * attrMatches, which compares trimmed, lowercased values against a regex.
 */
package edu.harvard.med.countway.auth.ldap;

import edu.harvard.med.countway.dl.dao.HarvardLdapAttributeDAO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class HarvardLdapAuthorizer {
	
	private static final Logger log = Logger.getLogger(HarvardLdapAuthorizer.class);
	private static final boolean DEBUG = log.isDebugEnabled();
	
	// one formatter per thread, since a SimpleDateFormat shared by request threads corrupts dates
	private static final ThreadLocal<SimpleDateFormat> jobTerminatedDateFormat = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyyMMdd"));
	
	public static enum UserClass {
		employee, employee_faculty, employee_officer, employee_staff, student, student_fas_xreg, student_extension_school,
		board_of_overseers_member, countway_special_borrower, dce_class_participant, faculty_extension_school,
		employee_harvard_management, student_mit_hstmemp, research_assistant, research_assistant_gsd,
		professor_emeritus, employee_smithsonian, employee_student_nonteaching_fellow, employee_student_teaching_fellow,
		faculty_summer_school, employee_terminated_within_grace_period}
	
	private String huid;
	private HarvardLdapAttributeDAO dao;
	/**
	 * Maps attribute names to value lists; keys are looked up exactly, so the mixed-case names
	 * used below must match the DAO's keys as written.
	 */
	private HashMap<String, ArrayList<String>> attrs;
	private UserClass userClass;
	/**
	 * Computed once in the constructor; later edits to the map returned by getAttributes do not
	 * change it.
	 */
	private Boolean authorized;

	/**
	 * A NamingException from the lookup propagates, so no instance exists when the directory query
	 * fails.
	 */
	public HarvardLdapAuthorizer(String huid) throws NamingException {
		if (huid == null || huid.trim().equals("")) {throw new IllegalArgumentException("huid argument is required");}
		this.huid = huid;
		this.dao = new HarvardLdapAttributeDAO();
		this.attrs = dao.selectAttributeMap(huid);
		this.setAuthorized();
	}

	public HashMap<String, ArrayList<String>> getAttributes() {
		return this.attrs;
	}
	
	/**
	 * False when the map loaded for this huid is empty, which makes every predicate false and the
	 * user unauthorized.
	 */
	public boolean hasAttributes() {
		return !this.attrs.isEmpty();
	}
	
	/**
	 * Null until a predicate matches. The is* methods are public and write this field on success,
	 * so calling one after construction can replace the class chosen by setAuthorized.
	 */
	public UserClass getUserClass() {
		return this.userClass;
	}
	
	private void setAuthorized() {
		if (
			// each narrower class before isEmployee and isStudent, which it includes, so it is the one set
			isEmployeeFaculty() || isEmployeeOfficer() || isEmployeeStaff() || isStudentEmployeeNotTeachingFellow() || isStudentTeachingFellow() ||
			isEmployee() || isMitHstMempStudent() || isStudent() || isStudentFasXreg() || isStudentExtSchool() ||
			isBoardOfOverseersMember() || isCountwaySpecialBorrower() || isDceClassParticipant() || isExtSchoolFaculty() ||
			isHarvardManagementEmployee() || isResearchAssistant() || isResearchAssistantGsd() || isProfessorEmeritus() ||
			isSmithsonianEmployee() || isSummerSchoolFaculty() || isTerminatedEmployeeInGracePeriod()
		) {
			this.authorized = true;
		} else {
			this.authorized = false;
		}
	}
	
	public Boolean isAuthorized() {
		return this.authorized;
	}

	public boolean isEmployee() {
		// The regex "" matches only a value that is empty after trimming. A person with a blank
		// harvardedujobdn value is rejected unless edupersonaffiliation contains employee;
		// otherwise any status letter a, l, p, s or w makes them an employee.
		if (attrMatches("harvardedujobdn", "") && !attrMatches("edupersonaffiliation", "^employee$")) {return false;}
		if (attrMatches("harvardEduEmploymentStatus", "^[alpsw]$")
				) {this.userClass = UserClass.employee; return true;} else {return false;}
	}
	
	public boolean isEmployeeFaculty() {
		// isEmployee runs first and sets userClass to employee; if the class letter then fails,
		// that value stays until a later predicate overwrites it.
		if (isEmployee() && attrMatches("harvardEduEmployeeClass", "^[fjo]$")) {this.userClass = UserClass.employee_faculty; return true;} else {return false;}
	}
	
	public boolean isEmployeeOfficer() {
		if (isEmployee() && attrMatches("harvardEduEmployeeClass", "^[ain]$")) {this.userClass = UserClass.employee_officer; return true;} else {return false;}
	}

	public boolean isEmployeeStaff() {
		if (isEmployee() && attrMatches("harvardEduEmployeeClass", "^[stu]$")) {this.userClass = UserClass.employee_staff; return true;} else {return false;}
	}

	public boolean isStudent() {
		// Both attributes must match, but as attrMatches succeeds on any one value, each can match
		// a different value of a multi-valued list.
		if (attrMatches("edupersonaffiliation", "^student$") && attrMatches("harvardedustudentstatus", "^(r|eg|p|sp|sa|lf|ep|vu|f)$")) {this.userClass = UserClass.student; return true;} else {return false;}
	}

	public boolean isStudentFasXreg() {
		if (attrMatches("harvardEduBorrowerCode", "^fasx$")) {this.userClass = UserClass.student_fas_xreg; return true;} else {return false;}
	}
	
	public boolean isStudentExtSchool() {
		// "\\$" is a literal dollar sign. For example, "s$xp12" matches: any one character, '$',
		// then xp or xn; "S$XP12" matches too because values are lowercased first.
		if (attrMatches("harvardeducurrentidcard", "^.\\$(xp|xn).*$")) {this.userClass = UserClass.student_extension_school; return true;} else {return false;}
	}

	public boolean isBoardOfOverseersMember() {
		if (attrMatches("edupersonaffiliation", "^board of overseers$")) {this.userClass = UserClass.board_of_overseers_member; return true;} else {return false;}
	}
	
	public boolean isCountwaySpecialBorrower() {
		if (attrMatches("harvardEduBorrowerCode", "^(cspb|cspg|cspr)$")) {this.userClass = UserClass.countway_special_borrower; return true;} else {return false;}
	}
	
	public boolean isDceClassParticipant() {
		if (attrMatches("harvardedustudentstatus", "^a$") && attrMatches("harvardeduschool", "^(ext|ecs)$")) {this.userClass = UserClass.dce_class_participant; return true;} else {return false;}
	}

	public boolean isExtSchoolFaculty() {
		if (attrMatches("harvardeducurrentidcard", "^e\\$xf.*$")) {this.userClass = UserClass.faculty_extension_school; return true;} else {return false;}
	}
	
	public boolean isHarvardManagementEmployee() {
		if (attrMatches("edupersonaffiliation", "^harvard management employee$")) {this.userClass = UserClass.employee_harvard_management; return true;} else {return false;}
	}
	
	public boolean isMitHstMempStudent() {
		// isStudent must also hold, so harvardedustudentstatus needs both a value from the
		// isStudent list and a value "nr".
		if (isStudent() && attrMatches("harvardedustudentstatus","^nr$") && attrMatches("harvardeducurrentidcard", "^s\\$mr.*$")) {this.userClass = UserClass.student_mit_hstmemp; return true;} else {return false;}
	}

	public boolean isResearchAssistant() {
		if (attrMatches("harvardEduBorrowerCode", "^(offi|rahu)$")) {this.userClass = UserClass.research_assistant; return true;} else {return false;}
	}
	
	public boolean isResearchAssistantGsd() {
		// Matches a card starting x$lc$rgsd, or one starting x$lc together with borrower code
		// rgsd.
		if (attrMatches("harvardeducurrentidcard", "^x\\$lc\\$rgsd.*$") || (attrMatches("harvardeducurrentidcard", "^x\\$lc.*$") && attrMatches("harvardEduBorrowerCode", "^rgsd$"))) {this.userClass = UserClass.research_assistant_gsd; return true;} else {return false;}
	}
	
	public boolean isProfessorEmeritus() {
		if (attrMatches("edupersonaffiliation", "^retiree$") && (attrMatches("harvardeducurrentidcard", "^e\\$.*$") || attrMatches("harvardeducurrentidcard", "^.\\$eg.*$"))) {this.userClass = UserClass.professor_emeritus; return true;} else {return false;}
	}	
	
	public boolean isSmithsonianEmployee() {
		if (attrMatches("edupersonaffiliation", "^smithsonian employee$")) {this.userClass = UserClass.employee_smithsonian; return true;} else {return false;}
	}	
	
	public boolean isStudentEmployeeNotTeachingFellow() {
		// Employee class d or g splits on job code: 000902 makes a teaching fellow (next method),
		// and any other or absent code makes a non-teaching one.
		if (isEmployee() && attrMatches("harvardEduEmployeeClass", "^(d|g)$") && !attrMatches("harvardEduJobCode", "^000902$")) {this.userClass = UserClass.employee_student_nonteaching_fellow; return true;} else {return false;}
	}

	public boolean isStudentTeachingFellow() {
		if (isEmployee() && attrMatches("harvardEduEmployeeClass", "^(d|g)$") && attrMatches("harvardEduJobCode", "^000902$")) {this.userClass = UserClass.employee_student_teaching_fellow; return true;} else {return false;}
	}
	
	public boolean isSummerSchoolFaculty() {
		if (attrMatches("harvardeducurrentidcard", "^e\\$sf.*$")) {this.userClass = UserClass.faculty_summer_school; return true;} else {return false;}
	}	
	
	public boolean isTerminatedEmployeeInGracePeriod() {
		final long expiry = 7776000000l; // 3 months (90 days = 7,776,000 seconds = 7,776,000,000 milliseconds)
		if (!attrs.containsKey("harvardEduLastJobTerminatedOn")) {return false;}
		// Only the first value is read, and unlike in attrMatches it is not trimmed.
		String termdatestr = attrs.get("harvardEduLastJobTerminatedOn").get(0);
		if (termdatestr == null) {return false;}
		Date nowdate = new Date();
		Date termdate = null;
		try {
			// The yyyyMMdd pattern yields local midnight of that day; a parse failure is logged
			// and counts as no grace period.
			termdate = HarvardLdapAuthorizer.jobTerminatedDateFormat.get().parse(termdatestr);
		} catch (ParseException e) {
			log.error("problem parsing job terminated date", e);
			}
		if (termdate == null) {return false;}
		// For example, a termination 20 days ago gives 1,728,000,000 ms, below 7,776,000,000, so
		// it is within grace. A future date, or one 90 or more days back, returns false.
		if (termdate.after(nowdate)) {return false;}
		if (termdate.equals(nowdate)) {return false;}
		if ((nowdate.getTime() - termdate.getTime()) >= expiry) {return false;}
		this.userClass = UserClass.employee_terminated_within_grace_period;
		return true;
	}
	
	/**
	 * String.matches must cover the whole value, and values are trimmed and lowercased first, so
	 * every regex here must be lowercase. A missing key gives false, null entries are skipped, and
	 * one matching value suffices. With debug logging on, each checked value is logged with the
	 * huid.
	 */
	private boolean attrMatches(String attr, String regex) {
		if (!this.attrs.containsKey(attr)) {return false;}
		ArrayList<String> values = this.attrs.get(attr);
		for (String value : values) {
			if (DEBUG) {log.debug(attr+"["+huid+"]: "+(value == null ? "<null>" : "<" + value + ">"));}
			if (value == null) {continue;}
			value = value.trim().toLowerCase();
			if (value.matches(regex)) {return true;}
		}
		return false;
	}
	
}
