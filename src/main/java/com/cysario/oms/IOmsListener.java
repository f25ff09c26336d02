package com.cysario.oms;

public interface IOmsListener {
	void onGoProClicked();
	void onBluTrumpetClicked();
}
