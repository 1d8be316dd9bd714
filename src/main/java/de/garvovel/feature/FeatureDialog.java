/*
 * Base class for feature windows that keep one instance per dialog class in the active activity's
 * window map and build a fixed layout: a main header with a close icon, an optional sub header,
 * then a body that each subclass fills in. getInstance either finds that instance or builds one by
 * reflection. The final onCreate sets up the headers before it hands the body layout to the
 * abstract onCreate(Base, LinearLayout).
 */
package de.garvovel.feature;

import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import de.garvovel.base.gui.activity.ActivityStack;
import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.UIStyle;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.dialog.BaseWindow;
import de.garvovel.base.gui.widget.dialog.WindowHeader;
import de.garvovel.base.sys.util.Logger;
import de.garvovel.base.sys.util.Util;

import java.lang.reflect.Constructor;

public abstract class FeatureDialog extends BaseWindow implements View.OnClickListener
{
	private WindowHeader headerA, headerB;

	private View close;

	public FeatureDialog(BaseActivity activity)
	{
		super(activity, UIStyle.Window.STYLE);

		setCanceledOnTouchOutside(false);
	}

	/**
	 * Returns the stored dialog if it is already showing. A stored but hidden dialog is shown only
	 * when create is true. If none is stored and create is true, a new one is built and shown. The
	 * result is null when no activity is active, when create is false and nothing is showing, or
	 * when construction fails.
	 */
	public static <T extends FeatureDialog> T getInstance(Class<T> clazz, boolean create)
	{
		BaseActivity activity = ActivityStack.INSTANCE.getActive();
		if (activity != null)
		{
			FeatureDialog dialog = activity.windows.get(clazz);
			if (dialog != null)
			{
				if (dialog.isShowing())
				{
					return (T) dialog;
				}

				if (create)
				{
					dialog.show();
					return (T) dialog;
				}
			}
			else if (create)
			{
				try
				{
					// Each subclass needs a declared constructor taking exactly a BaseActivity;
					// without it the exception is logged and null is returned.
					Constructor<T> constructor = clazz.getDeclaredConstructor(BaseActivity.class);

					dialog = constructor.newInstance(activity);
					dialog.show();

					return (T) dialog;
				}
				catch (Exception e)
				{
					String name = clazz.getSimpleName();
					String message = e.getMessage();

					Logger.error(FeatureDialog.class,
							"unable to create feature dialog [" + name + "]: " + message);
				}
			}
		}

		return null;
	}

	protected abstract boolean hasSubHeader();

	protected boolean applyMinimumHeight()
	{
		return true;
	}

	@Override
	protected WindowManager.LayoutParams onSetupParams(WindowManager.LayoutParams params)
	{
		params = super.onSetupParams(params);
		// Wrap-content height lets the window grow with its body; the minimum height set in
		// onCreate still holds.
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		return params;
	}

	/**
	 * Final so the order stays fixed: content view, then headers, then the subclass body, which
	 * can therefore rely on both headers already existing.
	 */
	@Override
	protected final void onCreate(Base base)
	{
		LinearLayout layout = WindowHeader.createContentView(base);

		if(applyMinimumHeight())
		{
			layout.setMinimumHeight(UI.scale(1680));
		}

		setContentView(layout);

		headerA = new WindowHeader(layout, base);
		close = headerA.createCloseIcon(this);

		if (hasSubHeader())
		{
			// headerB stays null when hasSubHeader is false, so setSubTitle does nothing for such
			// dialogs.
			headerB = new WindowHeader(layout, base);
		}

		onCreate(base, layout);
	}

	protected abstract void onCreate(Base base, LinearLayout body);

	public void update()
	{

	}

	public void setMainTitle(int text)
	{
		setMainTitle(Util.string(text));
	}

	public void setMainTitle(String text)
	{
		// Titles set before onCreate has run are dropped, because headerA is still null.
		if (headerA != null)
		{
			headerA.setTitle(text);
		}
	}

	public void setSubTitle(String text)
	{
		if (headerB != null)
		{
			headerB.setTitle(text);
		}
	}

	@Override
	public boolean dismissOnPause()
	{
		return false;
	}

	@Override
	public boolean isReusable()
	{
		return true;
	}

	@Override
	public void onClick(View view)
	{
		if (view == close)
		{
			dismiss();
		}
	}
}
