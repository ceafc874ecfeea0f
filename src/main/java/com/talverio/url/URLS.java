/*
 * Builds the app's server endpoint addresses as static strings when the class is first
 * initialised. A native library supplies four Base64 strings, which are decoded into the roots
 * base, baseu, baseup and baseupc. Each endpoint is one of these roots with a fixed relative path
 * appended. The first access to any static field triggers the library load, the native calls and
 * all the concatenations in one pass.
 */
package com.talverio.url;

import android.util.Base64;

public class URLS {

    /**
     * These are implemented in the native library loaded below; calling any of the four before
     * that load throws UnsatisfiedLinkError.
     */
    public static native String getAPIKey();

    public static native String getAPIU();

    public static native String getAPIUP();

    public static native String getAPIUPC();

    static {
        System.loadLibrary("native-lib");
    }

    // Base URLs come Base64-encoded from the native library
    public static String base=new String(Base64.decode(getAPIKey(),0));
    /**
     * Flag 0 is Base64.DEFAULT, and new String(bytes) decodes with the platform default charset.
     */
    public static String baseu=new String(Base64.decode(getAPIU(),0));
    public static String baseup=new String(Base64.decode(getAPIUP(),0));
    public static String baseupc=new String(Base64.decode(getAPIUPC(),0));
    /**
     * Each final constant is concatenated from base once at class initialisation, so a later
     * assignment to base leaves all of them unchanged.
     */
    public static final String OFFERPRODUCTS=base+"shopping/offersproducts.php";
    public static final String DEALPRODUCTS=base+"shopping/dealproducts.php";
    public static final String NEWPRODUCTS=base+"shopping/newproducts.php";
    public static final String TOPPRODUCTS=base+"shopping/topproducts.php";
    public static final String ENQUIRY=base+"shopping/shoppingenquiry.php";
    public static final String NEWPRODUCTDETAILS=base+"shopping/newproductdetails.php";
    public static final String RATINGDELETE=base+"ratingreviews/ratingreviewdelete.php";
    public static final String OWNRATINGFETCH=base+"ratingreviews/ownratingsfetch.php";
    public static final String RATINGSAVE=base+"ratingreviews/ratingcommentsave.php";
    public static final String ALLREVIEWFETCH=base+"ratingreviews/allreviewfetch.php";
    public static final String PAYIDFETCH=base+"shopping/payidfetch.php";
    public static final String NEWORDERSAVE=base+"shopping/newordertempsave.php";
    public static final String NEWORDERUPDATE=base+"shopping/neworderupdate.php";
    public static final String ORDERSFETCH=base+"shopping/ordersfetch.php";
    public static final String ORDERSFETCHNEW=base+"shopping/ordersfetchnew.php";
    public static final String ORDERSFETCHNEWTRACK=base+"shopping/ordersfetchnewtrack.php";
    public static final String ORDERSFETCHNEWDETAILS=base+"shopping/ordersfetchnewdetails.php";
    public static final String ADMINORDERS=base+"shopping/adminorders.php";
    public static final String TSAVE=base+"shopping/newt.php";
    public static final String DELETEORDER=base+"shopping/deleteorder.php";
    public static final String ORDERDETAILS=base+"shopping/orderdetaillistfetch.php";
    public static final String DELETEFROMORDER=base+"shopping/deletefromorder.php";
    public static final String ADDTOCART=base+"shopping/addtocart.php";
    public static final String DELETEFROMCART=base+"shopping/deletefromcart.php";
    public static final String UPDATEINSTALL=base+"shopping/updateinstall.php";
    public static final String CARTFETCH=base+"shopping/cartfetch.php";
    public static final String UPDATEQUANTITY=base+"shopping/updatequantity.php";
    public static final String ADDRESSFETCH=base+"shopping/alladdressfetch.php";
    public static final String NEWADDRESS=base+"shopping/newaddress.php";
    public static final String DELETEADDRESS=base+"shopping/deleteadress.php";
    public static final String CHNAGEADDRESS=base+"shopping/changeaddress.php";
    public static final String SEARCH=base+"search/search.php";
    public static final String NEWCATFETCH=base+"shopping/newhomecatfetch.php";
    public static final String SUBCATFETCH=base+"shopping/subcategoriesfetch.php";
    public static final String PRODUCTFETCH=base+"shopping/productfetch.php";
    public static final String HOMEOFFERS=base+"shopping/homeoffersfetch.php";
    public static final String MARQUE=base+"server/marque.php";
    public static final String SERVERSTATUS=base+"server/server.php";
    public static final String HOMENEW=base+"shopping/homenewfetch.php";
    /**
     * Unlike its neighbours, LOGIN is not final, so any code can replace it at runtime. Because
     * the field is static, every later reader sees the replacement.
     */
    public static  String LOGIN=base+"profile/login.php";
    public static final String LOGINVERIFY=base+"profile/loginverify.php";
    public static final String LOGINWITHTOPSEND=base+"profile/sendotplogin.php";
    public static final String LOGINVALIDATEOTP=base+"profile/otpverifylogin.php";
    /**
     * This run of profile endpoints is also non-final and reassignable, while the OTP and password
     * endpoints further down are final again.
     */
    public static  String BVC=base+"profile/bvc.php";
    public static  String REGISTERPROFILE=base+"profile/registerpro.php";
    public static  String REGISTEROTP=base+"profile/registerotp.php";
    public static  String VERIFYPROFILE=base+"profile/verifyprofile.php";
    public static  String UPDATETOKEN=base+"profile/updatetoken.php";
    public static  String CHANGEPASS=base+"profile/changepass.php";
    public static  String UPLOADPRODILEPHOTO=base+"profile/upprofilephpoto.php";
    public static  String READPROFILE=base+"profile/readprofile.php";
    public static  String EDITPROFILE=base+"profile/editprofile.php";
    public static  String SLIDERSFETCH=base+"sliders/fetch/fetch.php";
    /**
     * These two pages are built from baseupc rather than base and end in a slash instead of a file
     * name.
     */
    public static  String PRIVACYPOLICY=baseupc+"privacypolicy/";
    public static  String CANCELATION=baseupc+"pcancelpolicy/";
    public static final String OTPPASS=base+"profile/otppass.php";
    public static final String FORGET_PASS=base+"profile/forgetpassword.php";
    public static final String FORGET_PASSRE=base+"profile/resendotp.php";

    /**
     * The news feed endpoints share the newsfeed/android/ prefix under base and are final, so they
     * are fixed once class initialisation finishes.
     */
    public static final String NEWSFEED_RETRIVE=base+"newsfeed/android/retrive.php";
    public static final String URL_LIKE=base+"newsfeed/android/likes.php";
    public static final String URL_DISLIKE=base+"newsfeed/android/dislikes.php";
    public static final String COMMENT_RETRIVE=base+"newsfeed/android/retrivecomment.php";
    public static final String COMMENT_SAVE=base+"newsfeed/android/commentsave.php";
}
