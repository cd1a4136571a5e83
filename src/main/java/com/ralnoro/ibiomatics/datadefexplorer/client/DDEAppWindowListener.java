/*
 * Sends a window-closing event to the shared loader's closeWindow with flag false, where the
 * timeout listener passes true. The call sits between debug entry and exit log markers.
 */
package com.ralnoro.ibiomatics.datadefexplorer.client;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DDEAppWindowListener extends WindowAdapter {

	private final DDEAppLoader loader;
	
	DDEAppWindowListener(DDEAppLoader loader) {
		this.loader = loader;
	}
	
	/**
	 * Window closing listener. 
	 * 
	 * @param evt
	 */
	public void windowClosing( final WindowEvent evt ) {
		
        if ( DDEAppLoader.log.isDebugEnabled() ) {
            DDEAppLoader.log.debug( ">>>> " + evt );
        }

		loader.closeWindow( false );

        if ( DDEAppLoader.log.isDebugEnabled() ) {
            DDEAppLoader.log.debug( "<<<<" );
        }
    }
}
