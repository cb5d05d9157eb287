// Stand-in for the Bukkit server API: registers listeners and calls their @EventHandler methods.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerEvent;

public class PluginManager {

	/**
	 * Kept in priority order; handlers of one priority stay in the order they were registered.
	 */
	private final List<Handler> handlers = new ArrayList<>();

	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			EventHandler annotation = method.getAnnotation(EventHandler.class);
			if (annotation != null && method.getParameterCount() == 1) {
				handlers.add(new Handler(listener, method, annotation));
			}
		}
		handlers.sort(Comparator.comparing(handler -> handler.annotation.priority()));
	}

	/**
	 * Runs every registered handler that takes this event's type, but not one that ignores cancelled
	 * events once the event is cancelled.
	 */
	public void callEvent(PlayerEvent event) {
		for (Handler handler : handlers) {
			if (handler.method.getParameterTypes()[0].isInstance(event) && !(handler.annotation.ignoreCancelled() && event.isCancelled())) {
				try {
					handler.method.invoke(handler.listener, event);
				}
				catch (IllegalAccessException | InvocationTargetException e) {
					// A handler's exception stops the event here, unlike Bukkit, which logs it and
					// runs the remaining handlers.
					throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
				}
			}
		}
	}

	private static class Handler {

		private final Listener listener;
		private final Method method;
		private final EventHandler annotation;

		private Handler(Listener listener, Method method, EventHandler annotation) {
			this.listener = listener;
			this.method = method;
			this.annotation = annotation;
		}
	}
}
