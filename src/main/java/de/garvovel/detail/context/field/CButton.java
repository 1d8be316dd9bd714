/*
 * Represents a button field that holds no value of its own, may open a child scenario built from
 * its button data, and carries an optional icon hint. The constructor derives the hint from the
 * field source and then calls apply, which stores the data and drops any cached child scenario.
 * getSubScenario builds that child lazily on first use, and validation walks into it recursively.
 */
package de.garvovel.detail.context.field;

import de.garvovel.base.gui.widget.icon.IconID;
import de.garvovel.base.gui.widget.icon.prefab.BaseIcon;
import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.CScenario;
import de.garvovel.detail.context.CSection;
import de.garvovel.detail.ui.UIType;
import de.garvovel.detail.ui.util.UIIcon;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.work.data.MSMField;
import de.garvovel.msm2.work.data.MSMScenarioData;
import de.garvovel.msm2.work.data.data.MSMButtonData;

public class CButton extends CField
{
	/**
	 * Each hint pairs an icon with a color resource and a scale for drawing that icon; both
	 * parametrization hints use 0.36 and the belvofen hint uses 0.58.
	 */
	public enum Hint
	{
		PARAMETRIZATION_SUCCESS(BaseIcon.CHECK,RES.SUCCESS,0.36f),
		PARAMETRIZATION_FAILED(BaseIcon.CROSS,RES.FAILED,0.36f),
		BELVOFEN(UIIcon.BELVOFEN,RES.NEUTRAL,0.58f);
		
		public final IconID iconID;
		public final RES colorResID;
		public final float iconScale;
		
		private Hint(IconID iconID,RES colorResID,float iconScale)
		{
			this.iconID=iconID;
			this.colorResID=colorResID;
			this.iconScale=iconScale;
		}
		
		/**
		 * Only the source "belvofen" maps to a hint. Any other source, including null, leaves no
		 * hint, and the parametrization hints can only be set through setHint.
		 */
		private static Hint parse(String source)
		{
			if("belvofen".equals(source))
				return BELVOFEN;
			return null;
		}
	}
	//=========================================================================================================================================================================//
	private MSMButtonData data;
	/**
	 * Cached child scenario. It stays null until getSubScenario first builds it, and every apply
	 * resets it to null so the next access rebuilds it from the new data.
	 */
	private CScenario scenario;
	private Hint hint;
	
	public CButton(CSection section,MSMField field,UIType type)
	{
		super(section,field,type);
		// The hint is parsed before apply because apply never touches it, so a later apply keeps
		// whatever hint is set.
		hint=Hint.parse(field.getSource());
		apply(field.getButtonData());
	}
	
	@Override
	public boolean hasValue()
	{
		// Buttons never report a value, whatever their data holds.
		return false;
	}
	public Hint getHint()
	{
		return hint;
	}
	public void setHint(Hint hint)
	{
		this.hint=hint;
	}
	public boolean providesSubScenario()
	{
		return data.hasScenario();
	}
	public CScenario getSubScenario()
	{
		// The child is built only when the data provides a scenario. Otherwise null is returned,
		// and each later call checks again.
		if(scenario==null)
			if(data.hasScenario())
				scenario=scenario().createChild(this,data.value,null);
		return scenario;
	}
	public boolean isSubScenarioInitialized()
	{
		// Reads the data's scenario directly, so this check never forces the child scenario to be
		// created.
		MSMScenarioData scenario=data.value;
		return scenario!=null&&scenario.isInitialized();
	}
	public void apply(MSMButtonData data)
	{
		super.apply(data);
		this.data=data;
		scenario=null;
	}
	@Override
	protected boolean validateSubScenarios()
	{
		CScenario scenario=getSubScenario();
		// A button without a child scenario counts as valid; otherwise validating the child and
		// its descendants decides the result.
		return scenario==null||scenario.validateRecursively()==true;
	}
}
