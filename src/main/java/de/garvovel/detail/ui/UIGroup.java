/*
 * Builds the display side of one page from its CGroup. The constructor first adds an optional
 * feature section derived from the group's source, then wraps each context section in a UISection,
 * so the feature section always comes first. update creates the title separator once, re-adds it
 * whenever it has been detached, then hands the parent to every section; updateStatus and
 * updateBackground simply fan out to the sections. Fields registered by sections are recorded both
 * in the scenario and in this group's fields list, which is what UIIterator walks.
 */
package de.garvovel.detail.ui;

import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.base.gui.widget.select.SelectEntry;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.CGroup;
import de.garvovel.detail.context.CScenario;
import de.garvovel.detail.context.CSection;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.TID;

import java.util.ArrayList;
import java.util.List;

public class UIGroup implements SelectEntry {

    public final CGroup            context;
    public final UIScenario        scenario;

    private       TextView         separator;
    private boolean                separatorInitialized;

    public final List<UISection>   sections = new ArrayList<>();
    public final List<UIField>     fields   = new ArrayList<>();

    private       List<UITarget>   visibilityTargets;


    public UIGroup(UIScenario scenario, CGroup group) {
      this.scenario = scenario;
      this.context  = group;

      // Runs before the loop below, so a feature section precedes all context sections in sections
      // and therefore in update and focus order; nothing is added when UIFeature.section returns
      // null.
      this.enableFeature(UIFeature.getFromSource(group.group.source));

      for (CSection section : group.sections) {
        this.sections.add(new UISection(this, section));
      }
    }


    public boolean                isVisible ()                          { return this.context.isVisible(); }
    /**
     * Stays null until initializeReferences has run.
     */
    public List<UITarget>         getVisibilityTargets()                { return this.visibilityTargets; }


    @Override
    public CharSequence           getText() {
      return this.context.title();
    }


    protected void                initializeReferences() {
      // Resolution happens only once; later calls keep the first resolved list.
      if (this.visibilityTargets == null) {
        this.visibilityTargets = this.scenario.getFieldTargets(this.context.getVisibilityTargets());
      }
    }

    protected void                update(final Parent parent) {

      // group title
      if (!this.separatorInitialized) {
        // The flag is set before the title is checked, so a group without a valid title never
        // tries again and separator stays null for good.
        this.separatorInitialized = true;
        final String title = this.getDisplayTitle();
        if (Util.valid(title)) {
          this.separator = parent.text(RID.DETAIL_PAGE_TITLE, TID.DETAIL_PAGE_TITLE, title);
          if (this.getScenario().isSummary()) {
            UI.background(this.separator, RES.UI_SUMMARY_TITLE);
            UI.textColor(this.separator, RES.ACCENT);
            // Summary pages get a tinted title bar with 26 scaled units of padding above and
            // below.
            final int scaled = UI.scale(26);
            this.separator.setPadding(0, scaled, 0, scaled);
          }
        }
      }

      // and add it to the parent
      if (this.separator != null && this.separator.getParent() == null) {
        parent.addView(this.separator);
      }

      // update sections
      for (final UISection section : this.sections) {
        section.update(parent);
      }

    }

    protected void                updateStatus() {
      for (final UISection section : this.sections) {
        section.updateStatus();
      }
    }

    protected void                updateBackground() {
      for (final UISection section : this.sections) {
        section.updateBackground();
      }
    }

    protected void                register(final UIField field) {
      this.scenario.register(field);
      // The field goes into the scenario-wide registry and this group's own list, so lookups can
      // work at either level.
      this.fields.add(field);
    }

    protected UIScenario          getScenario() {
      return this.scenario;
    }

    protected void requestNextFocus(UISection section, final UIField field) {
      // Try to focus the next field inside the current section first.
      if (!section.requestNextFocus(field)) {
        // Skip the sections up to the current one (marking it as passed by
        // setting it to null) and try to focus the first field of one of
        // the following sections. The loop stops once a field got focus.
        for (final UISection other : this.sections) {
          // Example with sections A, B, C and focus leaving A's last field: A matches and section
          // becomes null, then B is asked for its first field and the loop stops if it accepts;
          // focus never wraps back to earlier sections.
          if (section != null) {
            if (section == other) section = null;
          } else if (other.requestNextFocus(null)) {
            break;
          }
        }
        // If that isn't possible either, just don't focus anything.
      }
    }

    protected void                enableFeature(final UIFeature feature) {
      final UISection section = UIFeature.section(this, feature);
      if (section != null) {
        this.sections.add(section);
      }
    }

    private String                getDisplayTitle() {
      // get the group title
      String ret = this.context.title();
      // A group in a test-mode scenario with exactly one group shows no title, so update creates
      // no separator for it.
      if (ret != null) {
        // singular page in test mode means no group title
        final CScenario cScenario = this.getScenario().context;
        if (cScenario.stack.getMode().isTest() && cScenario.groups.size() == 1) {
          ret = null;
        }
      }
      return ret;
    }

  }
