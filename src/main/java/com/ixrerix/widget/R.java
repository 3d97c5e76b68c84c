package com.ixrerix.widget;

public final class R {
	public static final class attr {
		/**
		 * Default spinner style.
		 * 
		 * @attr ref R.styleable#Theme_spinnerStyle
		 */
		public static final int spinnerStyle = 0x7f0100a8;
		/**
		 * Default drop down spinner style.
		 * 
		 * @attr ref R.styleable#Theme_dropDownSpinnerStyle
		 */
		public static final int dropDownSpinnerStyle = 0x7f010181;
	}

	public static final class drawable {
		public static final int list_focused_holo = 0x7f0200a3;
		public static final int list_longpressed_holo = 0x7f0200a4;
		public static final int list_pressed_holo_dark = 0x7f0200a5;
		public static final int list_pressed_holo_light = 0x7f0200a6;
		public static final int list_selector_background = 0x7f0200a7;
		public static final int list_selector_background_disabled = 0x7f0200a8;
		public static final int list_selector_background_disabled_light = 0x7f0200a9;
		public static final int list_selector_background_focus = 0x7f0200aa;
		public static final int list_selector_background_focused_light = 0x7f0200ab;
		public static final int list_selector_background_light = 0x7f0200ac;
		public static final int list_selector_background_longpress = 0x7f0200ad;
		public static final int list_selector_background_longpress_light = 0x7f0200ae;
		public static final int list_selector_background_pressed = 0x7f0200af;
		public static final int list_selector_background_pressed_light = 0x7f0200b0;
		public static final int list_selector_background_transition = 0x7f0200b1;
		public static final int list_selector_background_transition_holo_dark = 0x7f0200b2;
		public static final int list_selector_background_transition_holo_light = 0x7f0200b3;
		public static final int list_selector_background_transition_light = 0x7f0200b4;
		public static final int list_selector_disabled_holo_dark = 0x7f0200b5;
		public static final int list_selector_disabled_holo_light = 0x7f0200b6;
		public static final int list_selector_holo_dark = 0x7f0200b7;
		public static final int list_selector_holo_light = 0x7f0200b8;
		public static final int spinner_ab_default_holo_dark = 0x7f0200cb;
		public static final int spinner_ab_default_holo_light = 0x7f0200cc;
		public static final int spinner_ab_disabled_holo_dark = 0x7f0200cd;
		public static final int spinner_ab_disabled_holo_light = 0x7f0200ce;
		public static final int spinner_ab_focused_holo_dark = 0x7f0200cf;
		public static final int spinner_ab_focused_holo_light = 0x7f0200d0;
		public static final int spinner_ab_holo_dark = 0x7f0200d1;
		public static final int spinner_ab_holo_light = 0x7f0200d2;
		public static final int spinner_ab_pressed_holo_dark = 0x7f0200d3;
		public static final int spinner_ab_pressed_holo_light = 0x7f0200d4;
		public static final int spinner_background = 0x7f0200d5;
		public static final int spinner_background_holo_dark = 0x7f0200d6;
		public static final int spinner_background_holo_light = 0x7f0200d7;
		public static final int spinner_default_holo_dark = 0x7f0200d8;
		public static final int spinner_default_holo_light = 0x7f0200d9;
		public static final int spinner_disabled_holo_dark = 0x7f0200da;
		public static final int spinner_disabled_holo_light = 0x7f0200db;
		public static final int spinner_dropdown_background = 0x7f0200dc;
		public static final int spinner_dropdown_background_down = 0x7f0200dd;
		public static final int spinner_dropdown_background_up = 0x7f0200de;
		public static final int spinner_focused_holo_dark = 0x7f0200df;
		public static final int spinner_focused_holo_light = 0x7f0200e0;
		public static final int spinner_normal = 0x7f0200e1;
		public static final int spinner_press = 0x7f0200e2;
		public static final int spinner_pressed_holo_dark = 0x7f0200e3;
		public static final int spinner_pressed_holo_light = 0x7f0200e4;
		public static final int spinner_select = 0x7f0200e5;
	}

	public static final class style {
		/**
		 * Base application theme.
		 */
		public static final int Theme = 0x7f0b0145;
		/**
		 * Base Holo theme.
		 */
		public static final int Theme_Holo = 0x7f0b015a;
		/**
		 * Base Holo light theme.
		 */
		public static final int Theme_Holo_Light = 0x7f0b015b;
		/**
		 * Base widget style.
		 */
		public static final int Widget = 0x7f0b0163;
		/**
		 * Spinner style (Holo light theme).
		 */
		public static final int Widget_Holo_Light_Spinner = 0x7f0b01b6;
		/**
		 * Spinner drop down style (Holo light theme).
		 */
		public static final int Widget_Holo_Light_Spinner_DropDown = 0x7f0b01b7;
		/**
		 * Spinner style.
		 */
		public static final int Widget_Holo_Spinner = 0x7f0b01b8;
		/**
		 * Spinner drop down style.
		 */
		public static final int Widget_Holo_Spinner_DropDown = 0x7f0b01b9;
		/**
		 * Spinner style.
		 */
		public static final int Widget_Spinner = 0x7f0b01ba;
		/** Spinner drop down style. */
		public static final int Widget_Spinner_DropDown = 0x7f0b01bb;
	}

	public static final class styleable {
		/**
		 * Attributes of the Theme styleable.
		 * 
		 * @see #Theme_dropDownSpinnerStyle
		 * @see #Theme_spinnerStyle
		 */
		public static final int[] Theme = { 0x7f0100a8, 0x7f010181 };
		/**
		 * <p>
		 * This symbol is the offset where the {@link R.attr#dropDownSpinnerStyle} attribute's value can be found in the {@link #Theme} array.
		 */
		public static final int Theme_dropDownSpinnerStyle = 1;
		/**
		 * <p>
		 * This symbol is the offset where the {@link R.attr#spinnerStyle} attribute's value can be found in the {@link #Theme} array.
		 */
		public static final int Theme_spinnerStyle = 0;
	}
}
