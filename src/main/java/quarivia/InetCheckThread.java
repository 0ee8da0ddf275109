/*
 * Runs a background connectivity check loop against PhoneCore: after a start delay and one initial
 * check, it calls checkConnection, then waits through up to ten timed rounds, calling performCheck
 * when canCheck allows, until stopped or the phone terminates.
 */
package quarivia;

public class InetCheckThread extends Thread {

 PhoneCore phone=null;

 boolean forced=false;
 volatile boolean stopped=false;

 int connState=-1;

 public InetCheckThread(PhoneCore phone) {
  this.phone=phone;
 }

 public InetCheckThread(PhoneCore phone,boolean forced) {
  this.phone=phone;
  this.forced=forced;
 }

 public void requestStop() { try { stopped=true; } catch (Throwable t) {}}

 boolean waitFor(long ms) { try {
  if (stopped || phone==null || phone.terminated) return false;
  // Integer division rounds down, so 8000 ms gives 40 sleeps and anything under 200 ms returns
  // true at once.
  long l=ms/200;
  for (int i=0;i<l;i++) {
   this.sleep(200);
   if (phone.wakeUp) {
    // Clearing the flag consumes the wake-up so it ends only one wait.
    phone.wakeUp=false;
    return true;
   }
   if (stopped || phone==null || phone.terminated) return false;
  }
  return true;
 }  catch (Throwable t) {
  return false;
 }}

 boolean canCheck() {
  // With state 2 and a failure under 8 s ago, checking is skipped; a negative difference from a
  // clock jump does not count as recent.
  if (  connState==2
     && phone.lastFailTime!=0
     && PhoneCore.now()-phone.lastFailTime<8000
     && PhoneCore.now()-phone.lastFailTime>=0
     ) return false;
  if (phone.networkChecks < 1) return false;
  if (phone.isConnected()) return false;
  if ( phone.isBusy() && connState==2 ) return false;
  return true;
 }

 public void run() { try {
  phone.checkpoint("inetcheck");
  phone.checkpoint("inetcheck1");

  stopped=false;

  long maxDelay=8000;
  if (phone.useRandomDelay) {
   maxDelay=phone.randomBetween(5000,17000);
   waitFor(phone.randomBetween(200,10000));
  } else {
   waitFor(3000);
  }

  int lastState=-1;
  boolean justCheckWakeUp=false;

  phone.performCheck(true);
  while (!stopped && !phone.terminated) {

   if (phone.networkChecks > 0 && (justCheckWakeUp || connState!=2 || phone.lastFailTime==0 || PhoneCore.now()-phone.lastFailTime>=8000 || PhoneCore.now()-phone.lastFailTime<0 || !phone.recentlyChecked()))
    connState=phone.checkConnection(false,forced || justCheckWakeUp);

   justCheckWakeUp=false;

   // While connected, each round waits maxDelay plus ten times that again.
   for (int cnt=0;cnt<10 && waitFor(maxDelay) && (!phone.isConnected() || waitFor(maxDelay*10));cnt++) {

    // phases 1 and 2 are moved on to phase 3
    if (phone.phase>0 && phone.phase<3) {
     phone.phase=3;
     if (connState!=1) break;
    }

    if (canCheck()) {
     if (phone.performCheck(false)) {
      justCheckWakeUp=true;
      break;
     }
    }
   }
  }

 }  catch (Throwable t) { }}

}
