/*
 * Loads package-specific classes by name at run time, so the base code can call them without a
 * compile-time dependency. Each lookup builds a class name from
 * QDApplication.getCurrentPackageName plus a fixed simple name. It creates an instance through the
 * no-argument constructor and then either invokes one method on it or returns it cast to a base
 * type. Checked reflection failures are logged and printed: the void methods then do nothing and
 * the getters return null. showPosionPop also uses reflection, to open a PopupMenu at a touch
 * position.
 */
package ltd.onestep.unikeydefault.base;

import android.os.Handler;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtils {
    /**
     * Called from QDApplication.onCreate. An exception thrown inside the init method arrives here
     * wrapped in InvocationTargetException and is only logged, so startup continues.
     */
    public static void initApplication(){
        String pkg = QDApplication.getCurrentPackageName();
        Class<?> class1 = null;
        Method method;
        try{
            if(pkg.equals(QDApplication.chinaPackName)){
                class1 = Class.forName(QDApplication.chinaPackName+".AppInstance");
                method = class1.getMethod("initChinaAppliction");
            }else{
                class1 = Class.forName(QDApplication.foreignPackName+".AppInstance");
                method = class1.getMethod("initForeignAppliction");
            }
            // Class.newInstance needs an accessible no-argument constructor. The instance serves
            // this one call and is not kept.
            method.invoke(class1.newInstance());
        }catch (ClassNotFoundException e){
            Log.i("initApplication","ClassNotFoundException");
            e.printStackTrace();
        }catch (NoSuchMethodException e){
            Log.i("initApplication","NoSuchMethodException");
            e.printStackTrace();
        }catch (IllegalAccessException e){
            Log.i("initApplication","IllegalAccessException");
            e.printStackTrace();
        }catch (InvocationTargetException e){
            Log.i("initApplication","InvocationTargetException");
            e.printStackTrace();
        }catch (InstantiationException e){
            Log.i("initApplication","InstantiationException");
            e.printStackTrace();
        }
    }

    /**
     * Returns a new PayFragment instance on every call, or null when the class cannot be found or
     * created, so callers must handle null. A class that loads but is not a BasePayFragment throws
     * ClassCastException, which these catch blocks do not handle.
     */
    public static BasePayFragment getPayFragment(){
        String pkg = QDApplication.getCurrentPackageName();
        Class<?> class1 = null;
        try{
            if(pkg.equals(QDApplication.chinaPackName)){
                class1 = Class.forName(QDApplication.chinaPackName+".PayFragment");
            }else{
                class1 = Class.forName(QDApplication.foreignPackName+".PayFragment");
            }
            return (BasePayFragment) class1.newInstance();
        }catch (ClassNotFoundException e){
            Log.i("getPayFragment","ClassNotFoundException");
            e.printStackTrace();
        }catch (IllegalAccessException e){
            Log.i("getPayFragment","IllegalAccessException");
            e.printStackTrace();
        }catch (InstantiationException e){
            Log.i("getPayFragment","InstantiationException");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Works the same way as getPayFragment, for MapFragment cast to BaseMapFragment; it returns a
     * new instance per call, or null on failure.
     */
    public static BaseMapFragment getMapFragment(){
        String pkg = QDApplication.getCurrentPackageName();
        Class<?> class1 = null;
        try{
            if(pkg.equals(QDApplication.chinaPackName)){
                class1 = Class.forName(QDApplication.chinaPackName+".MapFragment");
            }else{
                class1 = Class.forName(QDApplication.foreignPackName+".MapFragment");
            }
            return (BaseMapFragment) class1.newInstance();
        }catch (ClassNotFoundException e){
            Log.i("getMapFragment","ClassNotFoundException");
            e.printStackTrace();
        }catch (IllegalAccessException e){
            Log.i("getMapFragment","IllegalAccessException");
            e.printStackTrace();
        }catch (InstantiationException e){
            Log.i("getMapFragment","InstantiationException");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads PopupMenu's private mPopup field to reach its MenuPopupHelper, then calls show(x, y)
     * on it so the menu opens at an offset from the anchor. This relies on that internal field and
     * method existing. If they do not, the exception is printed and the menu is not shown.
     */
    public static void showPosionPop(View anchor, MotionEvent event, PopupMenu popup) {
        try {
            Field mPopup = popup.getClass().getDeclaredField("mPopup");
            mPopup.setAccessible(true);
            MenuPopupHelper mHelper = (MenuPopupHelper) mPopup.get(popup);
            // The offsets come from the touch point: y is the touch y minus the anchor height plus
            // 30 pixels, and x is the touch x. For example, a touch at y = 100 on an anchor 80
            // high gives offy = 100 - 80 + 30 = 50.
            int offy = (int) (event.getY() - anchor.getHeight() + 30);
            int offh = (int) (event.getX());
            Method show = mHelper.getClass().getMethod("show", int.class, int.class);
            show.invoke(mHelper, offh, offy);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Invokes getAddressByLatLng(handler, latitude, longitude) on a new AppInstance. This method
     * returns nothing, so any result must come back through the handler passed in. Failures are
     * logged and nothing is posted.
     */
    public static void getAddress(Handler handler,double latitude, double longitude){
        String pkg = QDApplication.getCurrentPackageName();
        Class<?> class1 = null;
        Method method;
        try{
            if(pkg.equals(QDApplication.chinaPackName)){
                class1 = Class.forName(QDApplication.chinaPackName+".AppInstance");
                method = class1.getMethod("getAddressByLatLng",Handler.class,double.class,double.class);
            }else{
                class1 = Class.forName(QDApplication.foreignPackName+".AppInstance");
                method = class1.getMethod("getAddressByLatLng",Handler.class,double.class,double.class);
            }
            method.invoke(class1.newInstance(),handler,latitude,longitude);
        }catch (ClassNotFoundException e){
            Log.i("getAddress","ClassNotFoundException");
            e.printStackTrace();
        }catch (NoSuchMethodException e){
            Log.i("getAddress","NoSuchMethodException");
            e.printStackTrace();
        }catch (IllegalAccessException e){
            Log.i("getAddress","IllegalAccessException");
            e.printStackTrace();
        }catch (InvocationTargetException e){
            Log.i("getAddress","InvocationTargetException");
            e.printStackTrace();
        }catch (InstantiationException e){
            Log.i("getAddress","InstantiationException");
            e.printStackTrace();
        }
    }
}
