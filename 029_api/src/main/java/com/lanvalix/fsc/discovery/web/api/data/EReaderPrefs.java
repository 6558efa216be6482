/*
 * Holds a reader choice for each of three device kinds, desktop, tablet and mobile, each taken
 * from its own nested enum. It also keeps three maps that pair every constant of those enums with
 * its description. Both constructors set the choices and then fill the maps through
 * initializeLists. Each enum's static parser turns a constant name into a constant and falls back
 * to IMAGE_REFLOW. Equality and hashing look only at the three choices.
 */
package com.lanvalix.fsc.discovery.web.api.data;

import com.lanvalix.fsc.commons.string.StringHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EReaderPrefs implements Serializable {
	private Desktop desktop;
	private Tablet tablet;
	private Mobile mobile;

	private Map<Desktop, String> desktopOptions = new HashMap<Desktop, String>();
	private Map<Tablet, String> tabletOptions = new HashMap<Tablet, String>();
	private Map<Mobile, String> mobileOptions = new HashMap<Mobile, String>();

	/**
	 * Starts each device kind at its enum's getDefault value, which is IMAGE_REFLOW in all three
	 * enums as shown.
	 */
	public EReaderPrefs() {
		desktop = Desktop.getDefault();
		tablet = Tablet.getDefault();
		mobile = Mobile.getDefault();

		initializeLists();
	}

	/**
	 * Stores the given choices as passed, nulls included; equals and hashCode tolerate null
	 * choices.
	 */
	public EReaderPrefs(final Desktop desktop, final Tablet tablet, final Mobile mobile) {
		this.desktop = desktop;
		this.tablet = tablet;
		this.mobile = mobile;

		initializeLists();
	}

	/**
	 * Fills each map, empty from its field initialiser, with every constant keyed to its getDesc
	 * text, so each of the three maps ends with two entries.
	 */
	private void initializeLists() {
		// Build a list of desktops.
		for(Desktop d : Desktop.values()) {
			desktopOptions.put(d, d.getDesc());
		}

		// Build a list of tablets.
		for(Tablet d : Tablet.values()) {
			tabletOptions.put(d, d.getDesc());
		}

		// Build a list of mobiles.
		for(Mobile d : Mobile.values()) {
			mobileOptions.put(d, d.getDesc());
		}
	}

	public Desktop getDesktop() {
		return desktop;
	}

	public void setDesktop(final Desktop desktop) {
		this.desktop = desktop;
	}

	public Tablet getTablet() {
		return tablet;
	}

	public void setTablet(final Tablet tablet) {
		this.tablet = tablet;
	}

	public Mobile getMobile() {
		return mobile;
	}

	public void setMobile(final Mobile mobile) {
		this.mobile = mobile;
	}

	public enum Desktop {
		FLASH(0, "Lanvalix_digital_reader_online"),
		IMAGE_REFLOW(1, "Lanvalix_digital_reader_TextFlow");

		private int val;
		private String desc;

		Desktop(final int val, final String desc) {
			this.val = val;
			this.desc = desc;
		}

		public static Desktop getDefault() {
			return IMAGE_REFLOW;
		}

		public static Desktop getCanadianDefault() {
			return IMAGE_REFLOW;
		}

		public int getVal() {
			return val;
		}

		public String getDesc() {
			return desc;
		}

		/**
		 * Matches the exact constant name as valueOf does, so "FLASH" gives FLASH, while "flash"
		 * or "9" throws IllegalArgumentException, which is swallowed and leaves IMAGE_REFLOW;
		 * input StringHelper.isEmpty reports empty also yields IMAGE_REFLOW. The fallback is
		 * written as IMAGE_REFLOW rather than through getDefault, so changing one does not change
		 * the other.
		 */
		public static Desktop getDesktop(final String value) {
			Desktop result = IMAGE_REFLOW;

			try {
				if (!StringHelper.isEmpty(value)) {
					result = valueOf(value);
				}
			} catch (final IllegalArgumentException ex) {
				;
			}

			return result;
		}
	}

	public enum Tablet {
		IMAGE_REFLOW(0, "Lanvalix_digital_reader_TextFlow"),
		OFFLINE_READER(1, "Lanvalix_digital_reader_offline");

		private int val;
		private String desc;

		Tablet(final int val, final String desc) {
			this.val = val;
			this.desc = desc;
		}

		public static Tablet getDefault() {
			return IMAGE_REFLOW;
		}

		public int getVal() {
			return val;
		}

		public String getDesc() {
			return desc;
		}

		/**
		 * Same rule as Desktop.getDesktop: "OFFLINE_READER" returns that constant, and anything
		 * unmatched or empty returns IMAGE_REFLOW.
		 */
		public static Tablet getTablet(final String value) {
			Tablet result = IMAGE_REFLOW;

			try {
				if (!StringHelper.isEmpty(value)) {
					result = valueOf(value);
				}
			} catch (final IllegalArgumentException ex) {
				;
			}

			return result;
		}
	}

	public enum Mobile {
		IMAGE_REFLOW(0, "Lanvalix_digital_reader_TextFlow"),
		OFFLINE_READER(1, "Lanvalix_digital_reader_offline");

		private int val;
		private String desc;

		Mobile(final int val, final String desc) {
			this.val = val;
			this.desc = desc;
		}

		public static Mobile getDefault() {
			return IMAGE_REFLOW;
		}

		public int getVal() {
			return val;
		}

		public String getDesc() {
			return desc;
		}

		public static Mobile getMobile(final String value) {
			Mobile result = IMAGE_REFLOW;

			try {
				if (!StringHelper.isEmpty(value)) {
					result = valueOf(value);
				}
			} catch (final IllegalArgumentException ex) {
				;
			}

			return result;
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Combines desktop, mobile and tablet in that order with the usual 31 multiplier, counting
		// null as 0; the option maps are left out to match equals.
		result = prime * result + (desktop == null ? 0 : desktop.hashCode());
		result = prime * result + (mobile == null ? 0 : mobile.hashCode());
		result = prime * result + (tablet == null ? 0 : tablet.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		final EReaderPrefs prefs = obj instanceof EReaderPrefs ? (EReaderPrefs) obj : null;

		// Enum constants are singletons, so == compares exactly; two null choices match each
		// other, and a non-EReaderPrefs argument, null included, became null above and so compares
		// unequal.
		return prefs != null && desktop == prefs.desktop && tablet == prefs.tablet && mobile == prefs.mobile;
	}

	public Map<Desktop, String> getDesktopOptions() {
		return desktopOptions;
	}

	/**
	 * Stores the given map itself, so later changes to it show through this object; this holds for
	 * all three option setters.
	 */
	public void setDesktopOptions(final Map<Desktop, String> desktopOptions) {
		this.desktopOptions = desktopOptions;
	}

	public Map<Tablet, String> getTabletOptions() {
		return tabletOptions;
	}

	public void setTabletOptions(final Map<Tablet, String> tabletOptions) {
		this.tabletOptions = tabletOptions;
	}

	public Map<Mobile, String> getMobileOptions() {
		return mobileOptions;
	}

	public void setMobileOptions(final Map<Mobile, String> mobileOptions) {
		this.mobileOptions = mobileOptions;
	}
}
