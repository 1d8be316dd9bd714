/*
 * Per-activity hub that forwards each lifecycle event first to ActivityStack and then to
 * registered Controllers. It keeps one list of pending one-shot requests for permission results,
 * activity results and insets. A result is matched to the oldest pending request of its class, not
 * by request code, and that request is then removed. Insets resolve every waiting inset request at
 * once.
 */
package de.garvovel.base.gui.activity;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.Insets;

import de.garvovel.base.gui.activity.result.InsetRequest;
import de.garvovel.base.gui.activity.result.IntentResult;
import de.garvovel.base.gui.activity.result.PermissionResult;
import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.sys.util.Logger;

import java.util.ArrayList;
import java.util.List;

public final class EventList {

  /**
   * Pending requests of all kinds, in the order they were made.
   */
  private final List<Request> requests = new ArrayList<>();
  private final ActivityResultLauncher<Intent> launcher;
  private final BaseActivity activity;

  private List<Controller> controllers;

  public EventList(BaseActivity activity) {
    final ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
    this.activity = activity;
    // Registration happens in this constructor, which runs from BaseActivity's field initializer.
    this.launcher = activity.registerForActivityResult(contract, this::onResult);
  }

  public void requestPermissions(String[] permissions, PermissionResult.Receiver receiver) {
    final PermissionResult.Request request = new PermissionResult.Request(receiver);
    this.requests.add(request);
    // The code is taken from the request and passed to the system, but onResult does not compare
    // it.
    ActivityCompat.requestPermissions(activity, permissions, request.requestCode);
  }

  public boolean requestActivityResult(BaseActivity.Type type, IntentResult.Receiver receiver) {
    return requestActivityResult(new Intent(activity, type.cls()), receiver);
  }

  /**
   * The request is recorded only after launch returns, so a failed launch leaves nothing pending
   * and returns false.
   */
  public boolean requestActivityResult(Intent intent, IntentResult.Receiver receiver) {
    try {
      launcher.launch(intent);
      requests.add(new IntentResult.Request(receiver));
      return true;
    } catch (Exception e) {
      Logger.error(this, "unable to request intent: " + e.getMessage());
    }
    return false;
  }

	public void requestInsets(InsetRequest.Receiver receiver) {
		requests.add(new InsetRequest(receiver));
	}

  public interface Request {
  }

  void register(Controller controller) {
    if (controllers == null)
      controllers = new ArrayList<>(2);
    controllers.add(controller);
  }

  /**
   * ActivityStack runs first, then controllers in registration order.
   */
  void onEvent(ActivityEvent event) {
    ActivityStack.INSTANCE.onEvent(activity, event);

    if (controllers != null)
      for (Controller controller : controllers)
        controller.onEvent(activity, event);
  }

  /**
   * With two permission requests outstanding, results pair with them in request order; a result
   * with nothing pending is dropped. Removal follows the loop so the list is not changed while it
   * is iterated.
   */
  void onResult(PermissionResult result) {
    ActivityStack.INSTANCE.onResult(activity);

    PermissionResult.Request request = null;
    for (Request req : requests)
      if (req instanceof PermissionResult.Request) {
        request = (PermissionResult.Request) req;
        request.notify(activity, result);
        break;
      }
    if (request != null)
      requests.remove(request);
  }

  /**
   * Like the permission case: the oldest pending intent request gets the result.
   */
  void onResult(ActivityResult result) {
    ActivityStack.INSTANCE.onResult(activity);

    IntentResult.Request request = null;
    for (Request req : requests)
      if (req instanceof IntentResult.Request) {
        request = (IntentResult.Request) req;
        request.notify(activity, result);
        break;
      }
    if (request != null)
      requests.remove(request);
  }

	void onInsets(Insets insets) {
		InsetRequest request;
    // Each pass rescans from the start and removes the served request, ending once no InsetRequest
    // remains.
    while ((request = getRequest(InsetRequest.class)) != null) {
      request.receiver.onInsets(insets);
      requests.remove(request);
    }
	}

	/**
	 * First request of the given class in insertion order, or null.
	 */
	private <T extends Request> T getRequest(Class<T> cls) {
		for (Request request : requests)
			if (cls.isInstance(request))
				return cls.cast(request);
		return null;
	}
}
