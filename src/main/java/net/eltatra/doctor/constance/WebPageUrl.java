/*
 * Fixed web page addresses. STASTISTIC and DOCTORRECOMMEND end in 'dpnumber=' and need a value
 * appended; the other five are complete addresses used as given.
 */
package net.eltatra.doctor.constance;

public class WebPageUrl {

	public static final String SERVICE = "http://www.medchat.example/service.htm";

	public static final String PRIVATE = "http://www.medchat.example/private.htm";
	
	public static final String STASTISTIC = "http://203.0.113.10:8780/DoctorAdmin/chart/statistic?dpnumber=";
	
	public static final String HELP = "http://m.medapp.example/chart/help.html";
	
	public static final String DOCTORRECOMMEND = "http://203.0.113.10:8680/DoctorAPI/api/user/pushdoctor?dpnumber=";
	
	public static final String TIMELINE = "http://203.0.113.10:8680/DoctorAPI/app/timeline.jsp";
	
	public static final String ACCOUNT = "http://m.medapp.example/chart/account.html";

}
