/*
 * Tears the application down when its window closes. It sets quarivia.stopfromapi to 2 and hides
 * the main frame. When an applet is present, it hides owner.owner, sets its common state's
 * stopRequested and appClosing flags, and stops and destroys it. It then disposes the frame,
 * clears both static references and calls PhoneCore.shutdownAll().
 */
package quarivia;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseHandler extends WindowAdapter
{
	final QuariviaWindow owner;
	CloseHandler(QuariviaWindow owner)
	{
		this.owner = owner;
	}
    public void windowClosing(WindowEvent e)
    {
    	 quarivia.stopfromapi = 2;
    	 // Each step has its own catch, so a failure in hiding, flagging or stopping still lets
    	 // the later steps run, down to the final shutdown.
    	 try
    	 {
    	     if (quarivia.mainframe!=null) 
    	     {
    	    	 try { quarivia.mainframe.setVisible(false); } catch (Throwable e1) {}
    	     }
    	     if (quarivia.appletx!=null) 
    	     {
    	    	 try { owner.owner.setVisible(false); } catch (Throwable e1) {}
    	    	 if (owner.owner.common!=null)
    	    	 {
    	    		 try 
    	    		 { 
    	    			 owner.owner.common.stopRequested = true;
    	    			 if (owner.owner.common!=null) owner.owner.common.appClosing = true; 
    	    		 }
    	    		 catch (Throwable e1) {}
    	    	 }
    	    	 try { owner.owner.stop(); } catch (Throwable e1) {}
    	    	 try { owner.owner.destroy(); } catch (Throwable e1) {}
    	     }
    	 } catch (Throwable ex) {}
     	try { if (quarivia.mainframe!=null) quarivia.mainframe.dispose(); } catch (Throwable e3) {}
		try { quarivia.appletx = null; quarivia.mainframe = null; } catch (Throwable e4) {}
		try { PhoneCore.shutdownAll(); } catch (Throwable efin) {}
	}
 }
