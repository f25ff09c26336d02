package com.cysario.oms;

/**
 * Told when the action button of a gopro or blutrumpet message is clicked.
 */
public interface IOmsListener {
	void onGoProClicked();
	void onBluTrumpetClicked();
}
