package com.bokesoft.myerp.common.ui;

import java.awt.Component;

/** A form that a viewer manager shows: its caption and its panel. */
public interface IChildForm {
	String getCaption();

	Component getPanel();
}
