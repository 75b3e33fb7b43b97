/*
 * Empty interface, passed to RateDialogFactory.createDialog but never read there.
 */
package com.privira.rate;

public interface RateConfig {
	
}
