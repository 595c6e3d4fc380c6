/*
 * Maps each TemplateType to the resources that render it: an image asset name, a plot XML and a
 * views XML for XMLTemplate, and the views XML alone for the tabbed and daily page fragments. One
 * instance is created eagerly and shared through getInstance. init must store a Context before
 * getTemplate is used, because every template is built with whatever context is held at that
 * moment. For a given type the three factory methods mostly point at the same views resource, so
 * changing a type's layout means keeping all three switches in step. Each call builds a new object
 * rather than handing back an earlier one.
 */
package com.dordatec.android.timecardbuddyfree.templates;

import android.content.Context;

import com.dordatec.android.timecardbuddyfree.R;
import com.dordatec.android.timecardbuddyfree.templates.xmltemplate.XMLTemplate;
import com.dordatec.android.timecardbuddyfree.templates.xmltemplate.pagefragments.XMLDailyFragment;
import com.dordatec.android.timecardbuddyfree.templates.xmltemplate.pagefragments.XMLTabbedFragment;
import com.dordatec.android.timecardbuddyfree.ui.AbstractPageFragment;
import com.dordatec.android.timecardbuddyfree.ui.AbstractTabbedFragment;

import java.util.HashMap;

public class TemplateProvider {

	/**
	 * Created when the class loads, so getInstance never returns null, but the context field
	 * inside it is still null until init runs.
	 */
	private static TemplateProvider ourInstance = new TemplateProvider();
    /**
     * Written only by init and read by getTemplate for each XMLTemplate it builds; a later init
     * replaces it for templates created after that call.
     */
    Context context;
    /**
     * Keyed by type and read by getTabbedFragment before its switch; an entry from here is what
     * gets returned only for a type that has no case in that switch.
     */
    HashMap<TemplateType,AbstractTabbedFragment> tabFragCache = new HashMap<TemplateType, AbstractTabbedFragment>();

	public static TemplateProvider getInstance() {
		return ourInstance;
	}

	/**
	 * Call this at startup, before getTemplate or TemplateType.hasDailyPage. Calling it again
	 * swaps the context for templates built afterwards, but templates already built keep the
	 * context they were given.
	 */
	public void init(Context context) {
		this.context = context;
	}

	/**
	 * Builds a fresh XMLTemplate on every call from an image name, a plot resource and a views
	 * resource. A null type throws NullPointerException at the switch. Every current enum constant
	 * has a case, so the null at the end is returned only for a constant that lacks one.
	 */
	public TimecardTemplate getTemplate(TemplateType type) {
		switch (type) {
			case EASE:
				return new XMLTemplate(context, "ease_card.png", R.xml.ease_plot, R.xml.ease_views);
			case EP:
				return new XMLTemplate(context, "ep_card.png", R.xml.ep_plot, R.xml.ep_views);
			// PIXPAY has its own image but reuses the EP plot and views, so edits to those XML
			// files change both cards.
			case PIXPAY:
				return new XMLTemplate(context, "pixpay_card.png", R.xml.ep_plot, R.xml.ep_views);
			case CAPS:
				return new XMLTemplate(context, "caps_card.png", R.xml.caps_plot, R.xml.caps_views);
			case BTL:
				return new XMLTemplate(context, "btl_card_v2.png", R.xml.btl_plot_v2, R.xml.btl_views_v2);
			case CASTANDCREW:
				return new XMLTemplate(context, "castandcrew_card.png", R.xml.castandcrew_plot, R.xml.castandcrew_views);
			case MEDIA:
				return new XMLTemplate(context, "media_card.png", R.xml.media_plot, R.xml.media_views);
			case GREENSLATE:
				return new XMLTemplate(context, "greenslate_card.png", R.xml.greenslate_plot, R.xml.greenslate_views);
			// Canada
			case EPCANADA:
				return new XMLTemplate(context, "epc_card.png", R.xml.epc_plot, R.xml.epc_views);
			case CCCANADA:
				return new XMLTemplate(context, "cc_canada_card.png", R.xml.cc_canada_plot, R.xml.cc_canada_views);
			// Box Rental
			case EPBOX:
				return new XMLTemplate(context, "ep_box.png", R.xml.ep_box_plot, R.xml.ep_box_views);
			case CCBOX:
				return new XMLTemplate(context, "cc_box.png", R.xml.cc_box_plot, R.xml.cc_box_views);
			case CAPSBOX:
				return new XMLTemplate(context, "caps_box.png", R.xml.caps_box_plot, R.xml.caps_box_views);
			case GREENSLATEBOX:
				return new XMLTemplate(context, "greenslate_box.png", R.xml.greenslate_box_plot, R.xml.greenslate_box_views);
			// BACKSTAGE and QUANTUM take their plot from jacobson_plot while keeping their own
			// image and views, so changing jacobson_plot moves fields on all three cards.
			case BACKSTAGE:
				return new XMLTemplate(context, "backstage_card.png", R.xml.jacobson_plot, R.xml.backstage_views);
			case JACOBSON:
				return new XMLTemplate(context, "jacobson_card.png", R.xml.jacobson_plot, R.xml.jacobson_views);
			case QUANTUM:
				return new XMLTemplate(context, "quantum_card.png", R.xml.jacobson_plot, R.xml.quantum_views);
			case JACOBSONBOX:
				return new XMLTemplate(context, "jacobson_box.png", R.xml.jacobson_box_plot, R.xml.jacobson_box_views);
			case MEDIABOX:
				return new XMLTemplate(context, "media_box.png", R.xml.media_box_plot, R.xml.media_box_views);
			case CAPSFEATURE:
				return new XMLTemplate(context, "caps_feature_card.png", R.xml.caps_feature_plot, R.xml.caps_feature_views);
			case EPPR:
				return new XMLTemplate(context, "eppr_card.png", R.xml.eppr_plot, R.xml.eppr_views);
			case GENERIC:
				return new XMLTemplate(context, "generic_card.png", R.xml.generic_plot, R.xml.generic_views);
			case GENERICBOX:
				return new XMLTemplate(context, "generic_box.png", R.xml.generic_box_plot, R.xml.generic_box_views);

        }
		return null;
	}

    /**
     * ret starts as the tabFragCache entry for the type, but every case below overwrites it with a
     * newly created XMLTabbedFragment carrying the type and its views XML. The cached value
     * therefore survives only for a constant without a case. Each views resource here must match
     * the one getTemplate uses for the same type; for example, BTL uses btl_views_v2 in both. A
     * null type throws at the switch.
     */
    public AbstractTabbedFragment getTabbedFragment(TemplateType type) {
        AbstractTabbedFragment ret = tabFragCache.get(type);
        switch (type) {
            case EASE:
                ret = XMLTabbedFragment.newInstance(TemplateType.EASE,R.xml.ease_views);
                break;
            case EP:
                ret = XMLTabbedFragment.newInstance(TemplateType.EP,R.xml.ep_views);
                break;
            // This uses the same shared ep_views as getTemplate, but passes PIXPAY as the type so
            // the fragment is tied to this card and not to EP.
            case PIXPAY:
                ret = XMLTabbedFragment.newInstance(TemplateType.PIXPAY,R.xml.ep_views);
                break;
            case CAPS:
                ret = XMLTabbedFragment.newInstance(TemplateType.CAPS,R.xml.caps_views);
                break;
            case BTL:
                ret = XMLTabbedFragment.newInstance(TemplateType.BTL,R.xml.btl_views_v2);
                break;
            case CASTANDCREW:
                ret = XMLTabbedFragment.newInstance(TemplateType.CASTANDCREW,R.xml.castandcrew_views);
                break;
            case MEDIA:
                ret = XMLTabbedFragment.newInstance(TemplateType.MEDIA,R.xml.media_views);
                break;
            case GREENSLATE:
                ret = XMLTabbedFragment.newInstance(TemplateType.GREENSLATE,R.xml.greenslate_views);
                break;

            // Canada
            case EPCANADA:
                ret = XMLTabbedFragment.newInstance(TemplateType.EPCANADA,R.xml.epc_views);
                break;
            case CCCANADA:
                ret = XMLTabbedFragment.newInstance(TemplateType.CCCANADA,R.xml.cc_canada_views);
                break;

            // Box Rental
            case EPBOX:
                ret = XMLTabbedFragment.newInstance(TemplateType.EPBOX,R.xml.ep_box_views);
                break;
            case CCBOX:
                ret = XMLTabbedFragment.newInstance(TemplateType.CCBOX,R.xml.cc_box_views);
                break;
            case CAPSBOX:
                ret = XMLTabbedFragment.newInstance(TemplateType.CAPSBOX,R.xml.caps_box_views);
                break;
            case GREENSLATEBOX:
                ret = XMLTabbedFragment.newInstance(TemplateType.GREENSLATEBOX,R.xml.greenslate_box_views);
                break;

            case BACKSTAGE:
                ret = XMLTabbedFragment.newInstance(TemplateType.BACKSTAGE,R.xml.backstage_views);
                break;
            case JACOBSON:
                ret = XMLTabbedFragment.newInstance(TemplateType.JACOBSON,R.xml.jacobson_views);
                break;
            case QUANTUM:
                ret = XMLTabbedFragment.newInstance(TemplateType.QUANTUM,R.xml.quantum_views);
                break;
            case JACOBSONBOX:
                ret = XMLTabbedFragment.newInstance(TemplateType.JACOBSONBOX,R.xml.jacobson_box_views);
                break;
            case MEDIABOX:
                ret = XMLTabbedFragment.newInstance(TemplateType.MEDIABOX,R.xml.media_box_views);
                break;
            case CAPSFEATURE:
                ret = XMLTabbedFragment.newInstance(TemplateType.CAPSFEATURE,R.xml.caps_feature_views);
                break;
            case EPPR:
                ret = XMLTabbedFragment.newInstance(TemplateType.EPPR,R.xml.eppr_views);
                break;
            case GENERIC:
                ret = XMLTabbedFragment.newInstance(TemplateType.GENERIC, R.xml.generic_views);
                break;
            case GENERICBOX:
                ret = XMLTabbedFragment.newInstance(TemplateType.GENERICBOX, R.xml.generic_box_views);
                break;
        }

        return ret;
    }

    /**
     * Returns a new XMLDailyFragment titled "Daily", built from a views XML. It returns null for a
     * constant without a case and throws NullPointerException for a null type.
     */
    public AbstractPageFragment getDailyFragment(TemplateType type) {

        switch (type) {
            case EASE:
                return XMLDailyFragment.newInstance(R.xml.ease_views, "Daily");
            case EP:
                return XMLDailyFragment.newInstance(R.xml.ep_views, "Daily");
            case PIXPAY:
                return XMLDailyFragment.newInstance(R.xml.ep_views, "Daily");
            case CAPS:
                return XMLDailyFragment.newInstance(R.xml.caps_views, "Daily");
            case BTL:
                return XMLDailyFragment.newInstance(R.xml.btl_views_v2, "Daily");
            case CASTANDCREW:
                return XMLDailyFragment.newInstance(R.xml.castandcrew_views, "Daily");
            case MEDIA:
                return XMLDailyFragment.newInstance(R.xml.media_views, "Daily");
            case GREENSLATE:
                return XMLDailyFragment.newInstance(R.xml.greenslate_views, "Daily");
            case EPCANADA:
                return XMLDailyFragment.newInstance(R.xml.epc_views, "Daily");
            case CCCANADA:
                return XMLDailyFragment.newInstance(R.xml.cc_canada_views, "Daily");
            // Unlike getTemplate and getTabbedFragment, four box rental types here (EPBOX, CCBOX,
            // CAPSBOX, GREENSLATEBOX) take the views of their matching non-box card for the daily
            // page. JACOBSONBOX, MEDIABOX and GENERICBOX below keep their own box views.
            case EPBOX:
                return XMLDailyFragment.newInstance(R.xml.ep_views, "Daily");
            case CCBOX:
                return XMLDailyFragment.newInstance(R.xml.castandcrew_views, "Daily");
            case CAPSBOX:
                return XMLDailyFragment.newInstance(R.xml.caps_views, "Daily");
            case GREENSLATEBOX:
                return XMLDailyFragment.newInstance(R.xml.greenslate_views, "Daily");
            case BACKSTAGE:
                return XMLDailyFragment.newInstance(R.xml.backstage_views, "Daily");
            case JACOBSON:
                return XMLDailyFragment.newInstance(R.xml.jacobson_views, "Daily");
            case QUANTUM:
                return XMLDailyFragment.newInstance(R.xml.quantum_views, "Daily");
            case JACOBSONBOX:
                return XMLDailyFragment.newInstance(R.xml.jacobson_box_views, "Daily");
            case MEDIABOX:
                return XMLDailyFragment.newInstance(R.xml.media_box_views, "Daily");
            case CAPSFEATURE:
                return XMLDailyFragment.newInstance(R.xml.caps_feature_views, "Daily");
            case EPPR:
                return XMLDailyFragment.newInstance(R.xml.eppr_views, "Daily");
            case GENERIC:
                return XMLDailyFragment.newInstance(R.xml.generic_views, "Daily");
            case GENERICBOX:
                return XMLDailyFragment.newInstance(R.xml.generic_box_views, "Daily");

        }

        return null;
    }



}
