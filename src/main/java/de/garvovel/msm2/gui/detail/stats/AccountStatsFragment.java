/*
 * Shows the account statistics screen backed by AccountStatsStack and acts as its listener. The
 * screen's button starts the request through AccountStatsController, and applyResult later fills
 * the three key-value lists from the response JSON.
 */
package de.garvovel.msm2.gui.detail.stats;

import de.garvovel.base.gui.widget.Parent;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.ui.UIField;
import de.garvovel.detail.ui.UIFragment;
import de.garvovel.detail.ui.UIListener;
import de.garvovel.detail.ui.UIScenario;
import de.garvovel.detail.ui.field.UIButton;
import de.garvovel.detail.ui.field.UIKeyValueList;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.activity.fragment.MSMFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccountStatsFragment extends UIFragment implements UIListener
	{
	public AccountStatsFragment(Parent parent)
		{
		super(parent,MSMFragment.ID.UI_ACCOUNT_STATS,AccountStatsStack.INSTANCE);
		}

	@Override
	public void onButtonClick(UIButton button)
		{
		AccountStatsController.start();
		}

	@Override
	public UIListener getListener()
		{
		return this;
		}

	@Override
	public void onContextChanged(UIField field)
		{

		}

	///////////////////////////////////////////////////////////////////////////

	public void applyResult(JSONObject o) throws JSONException
		{
		UIScenario s=getScenario();
		if(s!=null)
			{
			String text=Util.string(R.string.account_stat_finished);
			// getJSONObject and getJSONArray throw JSONException when a key is missing, which
			// aborts the remaining lists; the controller logs that exception. Counts use optInt,
			// so a missing "bearbeitet" shows 0.
			JSONObject stats=o.getJSONObject("auswertung");
			UIKeyValueList kv1=s.getField(UIKeyValueList.class,AccountStatsStack.IDS.ID_VALUES_A);
			UIKeyValueList kv2=s.getField(UIKeyValueList.class,AccountStatsStack.IDS.ID_VALUES_B);
			UIKeyValueList kv3=s.getField(UIKeyValueList.class,AccountStatsStack.IDS.ID_VALUES_C);

			if(kv1!=null)
				{
				JSONObject node=stats.getJSONObject("auftraege");
				// Each list is cleared before pushing, so a repeated query replaces the old
				// values. Setting visibility to true reveals a list whose CID starts hidden.
				kv1.getContext().clear();
				kv1.getContext().push(text,String.valueOf(node.optInt("bearbeitet")));
				kv1.getContext().setVisibility(true);
				kv1.applyContext();
				}

			if(kv2!=null)
				{
				JSONObject node=stats.getJSONObject("kundengasgeraete");
				kv2.getContext().clear();
				kv2.getContext().push(text,String.valueOf(node.optInt("bearbeitet")));
				kv2.getContext().setVisibility(true);
				kv2.applyContext();
				}

			if(kv3!=null)
				{
				JSONArray node=stats.getJSONArray("leistungspositionen");
				kv3.getContext().clear();
				// The services list is shown only when the array has entries. Each element becomes
				// one row of "bezeichnung" to "menge", for example three elements give three rows.
				kv3.getContext().setVisibility(node.length()>0);

				for(int i=0; i<node.length(); i++)
					{
					JSONObject keyValue=node.optJSONObject(i);
					kv3.getContext().push(keyValue.optString("bezeichnung"),keyValue.optString("menge"));
					}
				kv3.applyContext();
				}
			}
		}
	}
