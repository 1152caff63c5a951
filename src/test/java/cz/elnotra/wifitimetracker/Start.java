package cz.elnotra.wifitimetracker;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric hosts the app as Android does, launches the activity that the manifest
 * names for the launcher, with the billing stand-in bound where the app binds the store's service,
 * and prints what the screen shows. README names the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        System.out.println(screen(launch(new InAppBillingService()).getWindow().getDecorView()));
    }

    /**
     * Android installs the manifest's content providers once a process. The lifecycle library that
     * one of them starts keeps its state in statics, which outlive Robolectric's application of one
     * test, so this installs them once in the JVM.
     */
    private static boolean providersInstalled;

    public static Activity launch(InAppBillingService billing) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        if (!providersInstalled) {
            providersInstalled = true;
            for (ProviderInfo provider : app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class),
                        provider.authority);
            }
        }
        final Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), billing);
        final Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final Class<? extends Activity> activity =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, launcher).setup().get();
    }

    /** The texts that the screen shows, a line each: of a pager its current page, of a list its rows. */
    public static String screen(View view) {
        final StringBuilder text = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        } else if (view instanceof TextView) {
            final CharSequence shown = ((TextView) view).getText();
            if (shown.length() > 0) {
                text.append(shown).append('\n');
            }
        } else if (view instanceof ViewPager) {
            final ViewPager pager = (ViewPager) view;
            final int current = pager.getCurrentItem();
            final Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, current);
            text.append(pager.getAdapter().getPageTitle(current)).append('\n').append(screen(page.getView()));
        } else if (view instanceof AdapterView) {
            final AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                text.append(screen(list.getAdapter().getView(i, null, list)));
            }
        } else if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                text.append(screen(group.getChildAt(i)));
            }
        }
        return text.toString();
    }
}
