/*
 * Maps each named icon constant to one prefab drawer built with fixed proportions. The enum's
 * setup and draw pass straight through to that drawer, so callers use a constant without knowing
 * which class paints it. Every drawer's setup sizes the Params, and its draw paints within them.
 */
package de.garvovel.base.gui.widget.icon.prefab;

import de.garvovel.base.gui.widget.icon.IconID;
import de.garvovel.base.gui.widget.paint.Painter;

public enum BaseIcon implements IconID
{
	MENU(new Drawer(Drawer.Type.MENU)),
	ELLIPSES(new Drawer(Drawer.Type.ELLIPSES)),
	REFRESH(new Refresh()),
	SEARCH(new Search()),
	SUMMARY(new Summary()),

	DEBUG(Letter.DEBUG),

	CROSS(new Cross(0.35f, 0.15f)),
	CHECK(new Check(0.15f, 0.45f, 0.85f)),
	PLUS(new Sign(Sign.Style.PLUS, 0.2f)),
	MINUS(new Sign(Sign.Style.MINUS, 0.2f)),

	CHEVRON_L(new Chevron(Chevron.Align.L, 0.5f, 0.15f)),
	CHEVRON_R(new Chevron(Chevron.Align.R, 0.5f, 0.15f)),
	CHEVRON_U(new Chevron(Chevron.Align.U, 0.5f, 0.15f)),
	CHEVRON_D(new Chevron(Chevron.Align.D, 0.5f, 0.15f)),
	CHEVRON_LL(new Chevron(Chevron.Align.L, 2, 0.5f, 0.15f, 0.28f)),

	CHECKBOX(new Checkbox(Checkbox.Style.CHECKBOX, false, 0.22f, 0.08f)),
	CHECKBOX_SELECTED(new Checkbox(Checkbox.Style.CHECKBOX, true, 0.22f, 0.08f)),
	RADIO(new Checkbox(Checkbox.Style.RADIO, false, 0.22f, 0.08f)),
	RADIO_SELECTED(new Checkbox(Checkbox.Style.RADIO, true, 0.22f, 0.08f)),

	QR_CODE(new QRCode()),
	CAMERA(new Camera()),
	SUN(new Sun()),
	;

	/**
	 * Built once per constant, so every use of the icon shares this drawer; any state a drawer
	 * kept would be shared too.
	 */
	public final IconID id;


	BaseIcon(IconID id)
	{
		this.id = id;
	}

	@Override
	public void setup(Params params)
	{
		id.setup(params);
	}

	@Override
	public void draw(Painter painter, Params params)
	{
		id.draw(painter, params);
	}
}
