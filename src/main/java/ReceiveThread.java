/*
 * Background loop reading UDP datagrams and running a sequence and acknowledgement check before
 * handing data on. Each datagram updates the last-receive time and the byte total. One whose first
 * byte is 3 and whose sequence matches getLastSeq removes the head of the send queue. Other
 * datagrams are acknowledged and delivered to CommandQueue only when their sequence is exactly one
 * past the last accepted. The static helpers let other code stop the loop or test whether it is
 * blocked in receive, and finished marks that the connection has been closed.
 */
import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Datagram;

final class ReceiveThread extends Thread {
   private boolean running;
   private boolean deliver;
   private boolean inReceive;
   public boolean finished;
   private final UdpConnection connection;

   ReceiveThread(UdpConnection connection) {
      this.connection = connection;
      this.running = true;
      this.deliver = true;
      this.inReceive = false;
      this.finished = false;
   }

   public final void run() {
      Datagram datagram = null;

      while(this.running) {
         this.deliver = true;

         try {
            datagram = UdpConnection.getConnection(this.connection).newDatagram(this.connection.mtu);
            this.inReceive = true;

            try {
               UdpConnection.getConnection(this.connection).receive(datagram);
            } catch (InterruptedIOException e) {
               this.deliver = false;
               this.running = false;
            } catch (IOException e) {
               this.deliver = false;
               continue;
            } catch (Throwable e) {
               this.running = false;
            }

            this.inReceive = false;
            if(!this.running) {
               break;
            }

            UdpConnection.setLastReceived(this.connection, System.currentTimeMillis());
            UdpConnection.totalBytes += datagram.getLength();
            int seq;
            // A negative result means the datagram is not sequenced, so deliver stays true and it
            // is passed on unchecked.
            if((seq = UdpConnection.parseSequence(this.connection, datagram.getData())) >= 0) {
               if(datagram.getData()[0] == 3) {
                  if(UdpConnection.getLastSeq(this.connection) == seq) {
                     UdpConnection.getQueue(this.connection).removeElementAt(0);
                     UdpConnection.resetLastSeq(this.connection, -1);
                     if(this.connection.status == seq) {
                        GameState.remoteSeq = UdpConnection.getDefaultSeq(this.connection);
                        this.connection.status = -2;
                     }
                  }

                  this.deliver = false;
               } else if(seq == UdpConnection.getAckSeq(this.connection)) {
                  this.connection.sendAck(seq);
                  this.deliver = false;
               } else if(seq < UdpConnection.getAckSeq(this.connection)) {
                  this.deliver = false;
               } else if(seq > UdpConnection.getAckSeq(this.connection) + 1) {
                  this.deliver = false;
               } else if(seq == UdpConnection.getAckSeq(this.connection) + 1) {
                  UdpConnection.setAckSeq(this.connection, seq);
                  this.connection.sendAck(seq);
               }
            }
         } catch (Throwable e) {
            this.deliver = false;
         }

         if(datagram != null && this.deliver && this.running) {
            try {
               CommandQueue.enqueueDatagram(0, datagram);
            } catch (Throwable e) {
               e.printStackTrace();
            }

            datagram = null;
         }

         if(this.running) {
            Thread.yield();
         }
      }

      // The connection is closed only after the loop exits, so finished turns true once closing is
      // done.
      this.connection.close();
      this.finished = true;
   }

   static boolean setRunning(ReceiveThread thread, boolean running) {
      thread.running = running;
      return running;
   }

   /**
    * Clears deliver so the datagram now in hand is not queued.
    */
   static boolean cancelDelivery(ReceiveThread thread, boolean unused) {
      return thread.deliver = false;
   }

   static boolean isInReceive(ReceiveThread thread) {
      return thread.inReceive;
   }
}
