/*
 * Connects framework timeout events to the explorer's loader. A warning is passed to the
 * application factory, reached through the loader's main model. An actual shutdown closes the
 * loader's window with flag true.
 */
package com.ralnoro.ibiomatics.datadefexplorer.client;

import com.ralnoro.ibiomatics.framework.client.ApplicationTimeoutShutdownEvent;
import com.ralnoro.ibiomatics.framework.client.ApplicationTimeoutShutdownListenerAdapter;

class DDEAppTimeoutListener extends ApplicationTimeoutShutdownListenerAdapter {

	private final DDEAppLoader loader;
	
	DDEAppTimeoutListener(DDEAppLoader loader) {
		this.loader = loader;
	}
	
    /**
     * Passes the timeout warning on to the application factory.
     */
    public void timeoutShutdownWarning( final ApplicationTimeoutShutdownEvent e ) {

        // The event data must be an int array with at least two entries. Its first two values are
        // passed in order.
        loader.mainModel.getServerWrapper().getApplicationFactory().handleTimeoutWarning(
            loader,
            ((int[]) e.getData())[0],
            ((int[]) e.getData())[1]);
    }

    /**
     * Closes the application window on timeout.
     */
    public void timeoutShutdown( final ApplicationTimeoutShutdownEvent e ) {

		loader.closeWindow( true );
    }
}
