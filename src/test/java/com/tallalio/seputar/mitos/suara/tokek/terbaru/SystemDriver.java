package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Does for the tests what the system does on a device: keeps one instance of each service, hands
 * it to bindService callers, and runs the intents that the app starts, until nothing is left.
 */
final class SystemDriver {
	private final Map<String, Service> services = new HashMap<>();
	private int startId;

	@SuppressWarnings("unchecked")
	<T extends Service> T service(Class<T> serviceClass) {
		Service service = services.get(serviceClass.getName());
		if (service == null) {
			service = Robolectric.buildService(serviceClass).create().get();
			services.put(serviceClass.getName(), service);
			bindWith(new Intent(), serviceClass, service);
			if (service instanceof AudioService) {
				// The sounds screen binds with its start action, or with the play intent itself.
				bindWith(new Intent("com.tallalio.seputar.mitos.suara.tokek.terbaru.audio.action.START"),
						serviceClass, service);
				bindWith(new Intent(((AudioService) service).getPlayAction()), serviceClass, service);
			}
		}
		return (T) service;
	}

	private static void bindWith(Intent intent, Class<? extends Service> serviceClass, Service service) {
		Application app = RuntimeEnvironment.getApplication();
		intent.setClass(app, serviceClass);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, serviceClass), service.onBind(intent));
	}

	/**
	 * Runs every started intent, with the main looper idled between them so broadcasts arrive. An
	 * IntentService gets a new instance that handles the intent on the calling thread and is then
	 * destroyed, as when its queue runs dry; other services keep one instance.
	 */
	void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> serviceClass =
					Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			if (IntentService.class.isAssignableFrom(serviceClass)) {
				ServiceController<? extends Service> controller = Robolectric.buildService(serviceClass, intent).create();
				Method handle = serviceClass.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(controller.get(), intent);
				controller.destroy();
			} else if (intent.getAction() != null) {
				// An intent without an action only bound the service: Robolectric lists bind intents
				// among the started ones, the system does not start them.
				service(serviceClass).onStartCommand(intent, 0, ++startId);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
