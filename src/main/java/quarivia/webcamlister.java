/*
 * Loads a native webcam enumeration library on a background thread and fills cs.webcamNames with
 * the device names it reports. run holds cs.webcamLock while loadWebcam loads the library. It
 * loads from the system path or, when the web-load flag is set, through loadFromWeb, which tries
 * cached numbered and plain copies before downloading. The thread calls the native getdevices
 * once, records the names and ends. Any outcome short of a listing sets cs.webcamInitFailed, so
 * later runs and loads skip the library.
 */
package quarivia;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;

public class webcamlister extends Thread
{
	PhoneCore cs = null; 
    private int state = 0; //0=init, 1=created, 2=starting, 3=library loaded, 4=devices listed, 5=destroyed, -1=load failed
	public boolean fStopped = false;
	/**
	 * Provided by the library that loadWebcam loads, so it can only be called after that succeeds;
	 * run reads its return as the byte count of line-separated names written into buf.
	 */
	public static native int getdevices(byte buf[]);
	/**
	 * Only marks the lister stopped (state 5) without interrupting the thread; run calls it itself
	 * when it finishes.
	 */
	public void destroy()
	{
		try
		{
			cs.log(5, "EVENT,webcam destroy");
			state = 5;
			fStopped = true;
		}
		catch (Throwable e) { cs.logException(5, "webcam.Destroy", e); }
    }
	public webcamlister(PhoneCore c)
	{ 
		cs = c;
		state = 1;
	}
	public void run()
	{
		try {
		  try {
			 try {
				 state = 2; 
				 cs.registerThread("webcamlister");
				 cs.log(5, "EVENT,webcam thread started");
				 if (cs.webcamInitFailed == true)
				 {
					 cs.log(5, "WARNING,skip webcam because init failed before");
				 } else {
					 if (cs.webcamStartTime == 0) cs.webcamStartTime = PhoneCore.now();
					 // Serialises library loading and device listing with any other code that
					 // synchronises on cs.webcamLock.
					 synchronized (cs.webcamLock) 
					 {
						 if (loadWebcam())
						 {
							 state = 3;
							 cs.webcamState = 2;
							 // A negative count from getdevices leaves webcamNames as it was,
							 // while 0 replaces it with the single entry NoWebcamFound.
							 byte buf[] = new byte[4500];
							 int len = getdevices(buf);
							 cs.log(5, "EVENT,webcam count found " + PhoneCore.intToStr(len));
							 if (len>=0) 
							 {
								if (len==0) 
								{
									if (cs.webcamNames==null) cs.webcamNames = new LinkedList<String>(); else cs.webcamNames.clear();
									cs.webcamNames.add("NoWebcamFound"); 
								} else
								{
									if (cs.webcamNames==null) cs.webcamNames = new LinkedList<String>(); else cs.webcamNames.clear();
									String list = PhoneCore.bytesToString(buf,0,len);
									String name = "";
									// device names are separated by line breaks
									for(int ln = 0; ln < list.length(); ln++)
									{
										// A name is added only when a \r or \n follows it, and
										// empty names are skipped, so "A\r\nB\n" gives A and B; a
										// trailing name with no line break is not added.
										if (list.charAt(ln) != '\r' && list.charAt(ln) != '\n') name += list.charAt(ln);
										else
										{
											if (name.length() > 0)
											{
												name = name.trim();
												cs.log(5, "EVENT,webcam name " + name);
												cs.webcamNames.add(name);
												name = "";
											}
										}
									}
								}
					     	 } 
		    				 state = 4; 
						 } else state = -1;
					 }
					 // webcamStartTime is set only when unset and is cleared here unless it holds
					 // 0 or 1, so a value of 1 set elsewhere survives a run.
					 if (cs.webcamStartTime == 0 || cs.webcamStartTime == 1) { } else cs.webcamStartTime = 0;
				 }
			 }
			 catch (Throwable e)
			 {
				cs.webcamInitFailed = true;
				cs.logException(3, "webcam.runinner", e);
			 }
			 // Any state other than 4, from a load failure or an exception, sets webcamInitFailed,
			 // which makes later runs skip at the check above and loadWebcam return false.
			 if (state!=4) cs.webcamInitFailed = true;
			 cs.log(5, "EVENT,webcam thread init finished");
			 try { setPriority(Thread.MIN_PRIORITY); } catch (Throwable e1) { }
			 cs.log(5, "EVENT,webcam thread autoterminated"); destroy(); fStopped=true;
				while (fStopped == false)
				{
					cs.pause(1000);
				}
		  } catch (Throwable e) { cs.webcamInitFailed = true; cs.logException(3, "webcam.run", e); }
		  try { cs.log(5, "EVENT,webcam thread terminated");destroy(); fStopped = true; }
		  catch (Throwable efin) { }
		}
		catch (Throwable e) { cs.logFatal("FATALCATCH: h5vg3e4rcwrfq"); }

	}
	/**
	 * Returns true once the library is loaded; pos records the last step reached, so a logged
	 * exception shows where loading stopped.
	 */
	boolean loadWebcam()
	{
		int pos = 0;
		try
		{
			cs.log(5, "EVENT,webcam instance initx");
			pos = 1;
   	 	    if (cs.webcamInitFailed==true) return false;
      	  	String libname = "webcamenum";
   	    	pos = 2;
	    	long t0 = PhoneCore.now();
   			if (cs.checkFlag(cs.webLoadSetting)) 
   			{
   				cs.log(5, "EVENT,webcam load from web " + cs.webLoadSetting);
   				if (loadFromWeb(libname) == false) 
   				{
   					cs.log(5, "EVENT,webcam  load from web failed");
   					return false;
   				}
   			}
   			else {
   				cs.log(5, "EVENT,webcam load from system " + libname);
   				System.loadLibrary(libname);
				cs.log(5, "EVENT,webcam load from system finished");
   			}
   			// Loading counts as failed when PhoneCore.now() is more than 10000 past t0, although
   			// by then the library has already been loaded.
   			if (PhoneCore.now()>(t0+10000))
			{
				pos = 3456;
				cs.log(5, "WARNING,webcam download took too much time to complete " + PhoneCore.longToString(PhoneCore.now()-t0)); 
				return false;
			}
   			pos = 3; 
	        cs.log(5, "EVENT,webcam load ready");
            return true;
		}
		catch (Throwable e)
		{
			if (cs.logLevel>3) cs.logException(3, "webcam Load " + PhoneCore.intToStr(pos), e);
			return false;
		}
	}
	/**
	 * Tries three sources in order and returns true at the first System.load that succeeds. The
	 * first is the numbered cache copy, the second the plain cache copy, and the third a fresh
	 * download saved under the plain name. The plain copy and the download are first copied to the
	 * numbered name, and each is loaded directly if that copy or load fails. Cached files must
	 * pass isFileValid with 50000, not be excluded and pass isLibraryTrusted; the download is
	 * checked only after it is written.
	 */
	boolean loadFromWeb(String libname)
	{
		int pos = 0;
		String tmp = "";
		try {
			cs.log(5, "EVENT,webcam load from web starting...");
	    	pos = 1;
	    	String afn = libname + "." + cs.libExtension();
	    	String sfn = libname + "." + cs.libExtension();
	    	tmp = cs.workDir;
	    	// the cache is the user's own data folder, not the temp folder that all users share
	    	if (tmp.length()<1) tmp = cs.dataDir; 
	    	tmp = cs.normalizePath(tmp);
	    	// rotate among numbered copies of the library
	    	cs.libCopyCounter++;
	    	// The counter cycles 1 to 8, wrapping from 8 back to 1, so the numbered names run from
	    	// webcamenum1 to webcamenum8 plus the library extension.
	    	if (cs.libCopyCounter>8) cs.libCopyCounter = 1;
	    	String cn  = libname + cs.intToStr(cs.libCopyCounter) + "." + cs.libExtension();
	    	//--------- check tmp1
	    	cs.log(5, "EVENT,webcam load from web checking file cache1 " + tmp + cn);
	    	if (cs.isFileValid(tmp + cn, 50000) && (cs.isFileExcluded(tmp + cn)==false) && cs.isLibraryTrusted(tmp + cn))
	    	{
	    		try
	    		{
	    			cs.log(5, "EVENT,webcam load from web load from file cache1 " + tmp + cn);
		    		System.load(tmp + cn);
					cs.log(5, "EVENT,webcam loaded1 from " + tmp + cn); 
		    		return true;
	    		}
	    		catch (Throwable e) { cs.logException(3, "webcamloadlib0 from " + tmp + cn, e); }
	    	}
	    	//--------- check tmp2
	    	cs.log(5, "EVENT,webcam load from web checking file cache2 " + tmp + sfn);
	    	if (cs.isFileValid(tmp + sfn, 50000) && (cs.isFileExcluded(tmp + sfn)==false) && cs.isLibraryTrusted(tmp + sfn))
	    	{
	    		cs.log(5, "EVENT,webcam load from web copy file cache2 " + tmp + sfn);
	    		if (cs.copyFile(tmp + sfn, tmp+cn))
	    		{
	    			try { cs.log(5, "EVENT,webcam load from web load file cache2 " + tmp + sfn);System.load(tmp+cn); cs.log(5, "EVENT,webcam loaded2 from " + tmp + cn); return true; }
	    			catch (Throwable e) { cs.logException(3, "loadlib1 from " + tmp + cn, e); }
	    		}
	    		try { cs.log(5, "EVENT,webcam load from web load file cache3 " + tmp + sfn);System.load(tmp + sfn); cs.log(5, "EVENT,webcam loaded3 from " + tmp + sfn); return true; }
    			catch (Throwable e) { cs.logException(3, "loadlib2 from " + tmp + sfn, e); }
	    	}
	    	pos=2;
	    	cs.log(5, "EVENT,webcam load from web 3");
	    	pos = 510;
	    	//------web download------------
	    	String webpath = cs.getBasePath();
	    	cs.log(5, "EVENT,webcam load from web4  " + webpath);
	    	// The base path becomes cs.defaultServerUrl when it is shorter than 3 characters,
	    	// starts with file or has a colon second, as in C:/app/; a trailing slash is then
	    	// added if missing.
	    	if (webpath.length()<3 || webpath.indexOf("file")==0 || webpath.charAt(1) == ':') webpath = cs.defaultServerUrl + "/"; 
	    	if (webpath.length()>0 && webpath.charAt(webpath.length() - 1)!='/') webpath += "/";
	    	String url = webpath + afn;
			pos = 511;
	    	URL u;
			URLConnection urlConnection;
			u = cs.makeUrl(url);
			urlConnection = u.openConnection();
			pos = 512;
			urlConnection.setConnectTimeout(6000);
			urlConnection.setReadTimeout(14000);
			pos = 513;
			cs.log(5, "EVENT,webcam load from web5");
			InputStream in = null;
			try
			{
				pos = 514;
				in = urlConnection.getInputStream();
			}
			catch (Throwable e) { cs.logException(3, "loadlib from " + url, e); }
			pos = 515;
			// When the first connection gives no stream, the download is retried once from
			// cs.defaultServerUrl, unless the first URL already contains the tested host string
			// past its first character. An exception on this retry goes to the outer catch.
			if (in == null && url.indexOf("quarivia-vendor.example") <1)
			{
				cs.log(5, "EVENT,webcam load from web6");
				pos = 516;
				u = null;
				in = null;
				urlConnection = null;
				webpath = cs.defaultServerUrl + "/";
				url = webpath + afn;
				u = cs.makeUrl(url);
				pos = 517;
				urlConnection = u.openConnection();
				urlConnection.setConnectTimeout(6000);
				urlConnection.setReadTimeout(14000);
				pos = 518;
				in = urlConnection.getInputStream();
			}
			pos = 519;
			if (in==null) 
			{
    			cs.log(3, "WARNING,webcam cannot download " + url); 
    			return false;
			}
			cs.log(5, "EVENT,webcam download from " + url);
			pos = 520;
			BufferedInputStream bis = new BufferedInputStream(in);
	    	DataInputStream dis = new DataInputStream(bis);
			cs.log(5, "EVENT,webcam load from web6");
			pos = 3;
			File f = new File(tmp + sfn);
			pos = 4;
			OutputStream fos = new FileOutputStream(f);
			pos = 5;
		    byte[] buffer = new byte[1024];
	        int count = 0;
			try
			{
			// Copies until read returns -1 at the end of the stream; the finally closes both
			// streams and the file even if a read or write throws.
			while ((count = dis.read(buffer)) > 0) 
			{
	        	fos.write(buffer, 0, count);
			}
			}
			finally
			{
	        try { pos = 6; dis.close(); in.close(); pos = 66; fos.close();  } catch (Throwable e2) { } 
			}
	        pos = 7; 
	        if (!cs.isLibraryTrusted(tmp + sfn))
	        {
	        	cs.log(3, "WARNING,webcam library from " + url + " does not have the SHA-256 that video_download_sha256 gives");
	        	return false;
	        }
	        cs.log(5, "EVENT,webcam load from web7 from " + tmp + sfn + " to " + tmp + cn);
	        if (cs.copyFile(tmp + sfn, tmp + cn))
	        {
	        	try {	cs.log(5, "EVENT,webcam load from web8"); System.load(tmp + cn); cs.log(5, "EVENT,webcam loaded5 from " + tmp + cn); return true; }
    			catch (Throwable e) { cs.logException(3, "loadlib5 from " + tmp + cn, e); }
	        }
   			
			try {	cs.log(5, "EVENT,webcam load from web9"); System.load(tmp + sfn); cs.log(5, "EVENT,webcam loaded6 from " + tmp + sfn); return true; }
   			catch (Throwable e) { cs.logException(3, "webcamloadlib6 from " + tmp + sfn, e); }
   			cs.log(5, "EVENT,webcam load from web ready");
		    pos = 77;
			return false;
		}
		catch (Throwable e)
		{
			if (cs.logLevel>3) cs.logException(3, "loadlib from " + tmp + " (" + PhoneCore.intToStr(pos) + ")", e); return false;
		}
	}
}
