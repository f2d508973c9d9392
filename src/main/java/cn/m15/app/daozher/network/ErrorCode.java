/*
 * Turns a numeric error code from the server into the id of a string resource to show the user.
 * getErrorString looks the code up in a fixed switch and returns 0 for any code it does not list.
 */
package cn.m15.app.daozher.network;

import cn.m15.app.daozher.R;

public class ErrorCode {
	
	public static int getErrorString(int errorCode){
		
		
	// Stays 0 when no case matches; Android never gives a resource 0 as its id, so 0 can mean that
	// there is no message.
	int errorMessage = 0;
	    switch(errorCode){
	    
	    // The order of the cases has no effect, because each code matches at most one case: 1201
	    // yields R.string.login_failed_info_1201, while 1200 falls through and returns 0.
	    case 1102:errorMessage = R.string.register_failed_info_1102;break;
	    
	    case 1104:errorMessage = R.string.register_failed_info_1104;break;
	    
	    case 1106:errorMessage = R.string.register_failed_info_1106;break;
	    
	    case 1105:errorMessage = R.string.register_failed_info_1105;break;
	    
	    case 1108:errorMessage = R.string.register_failed_info_1108;break;
	    
	    case 1103:errorMessage = R.string.register_failed_info_1103;break;
	    
	    case 1101:errorMessage = R.string.register_failed_info_1101;break;
	    
	    case 1107:errorMessage = R.string.register_failed_info_1107;break;
	    
	    case 1201:errorMessage = R.string.login_failed_info_1201;break;
	    
	    case 1202:errorMessage = R.string.login_failed_info_1202;break;
	    
	    case 1901:errorMessage = R.string.reset_password_failed_1901;break;
	    
	    case 1902:errorMessage = R.string.reset_password_falied_1902;break;
	    
	    case 1601:errorMessage = R.string.upload_failed_1601;break;
	    
	    case 1602:errorMessage = R.string.upload_failed_1602;break;
	    
	    case 1603:errorMessage = R.string.upload_failed_1603;break;
	    
	    case 1004:errorMessage = R.string.system_failed_1004;break;
	    
	    case 1003:errorMessage = R.string.system_failed_1003;break;
	    
	    case 1002:errorMessage = R.string.system_failed_1002;break;
	    
	    case 1001:errorMessage = R.string.system_failed_1001;break;
	    
	    // Negative codes are matched too, but only -1, -2, -3 and -8 to -11; for example, -5
	    // returns 0.
	    case -1:errorMessage = R.string.api_failed_1;break;
	    
	    case -2:errorMessage = R.string.api_failed_2;break;
	    
	    case -3:errorMessage = R.string.api_failed_3;break;
	    
	    case -8:errorMessage = R.string.api_failed_8;break;
	    
	    case -9:errorMessage = R.string.api_failed_9;break;
	    
	    case -10:errorMessage = R.string.api_failed_10;break;
	    
	    case -11:errorMessage = R.string.api_failed_11;break;
	     
	    
	    
	    
	    }
		
		return errorMessage;
		
		
	}

}
