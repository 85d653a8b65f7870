/*
 * Polls a server once per second over UDP with the user id. When the reply's "amount" is positive,
 * it opens a TCP connection, sends the id, reads one line and rebroadcasts it inside this app as a
 * "tcp_message" intent. A counter of starts ties each timer to the start command that created it,
 * so a later start or onDestroy makes older timers cancel themselves on their next tick. Static
 * fields hold the ports, the server host and the last uid.
 */
package secret.app.miyou;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import secret.app.SecretApp;
import secret.app.utils.Contants;

public class ChatService extends Service {

    public static Socket socket;
    public static BufferedReader bufferedReader = null;
    public static BufferedWriter bufferedWriter = null;
    public static OutputStream outputStream = null;
    public static DatagramPacket datagramPacket;
    public static DatagramSocket datagramSocket;
    public static final int UDP_SERVERPORT = 9876;
    public static final int TCP_SERVERPORT = 9875;
    public static InetAddress inetAddress;
    public static final String SERVERIP = Contants.HOST;
    public static String content;
    public static int uid;
    //每次启动和服务结束都加一,之前启动的定时器会自行取消
    private volatile int starts;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stored in a static field, so the ticks of the current timer send whichever id the latest
        // start stored.
        uid = SecretApp.getUserId(getBaseContext());
        // Example: the first start sets starts to 1 and captures start=1. A second start sets it
        // to 2, so the first timer sees 1 != 2 on its next tick and cancels, leaving one poller.
        final int start = ++starts;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The outer thread only creates the Timer; ticks run on the Timer's own thread,
                // first after 1000 ms and then every 1000 ms.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        if (start != starts) {
                            timer.cancel();
                            return;
                        }
                        UDPmessage(String.valueOf(uid));
                    }
                }, 1000, 1000);
            }
        }).start();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Raising the counter without a matching start makes every running timer's captured value
        // stale, so each one stops at its next tick.
        starts++;
        super.onDestroy();
    }


    public void UDPmessage(String message) {
        try {
            if (message != null) {
                // Binds local port 9876 on each call; the finally block closes the socket so the
                // next tick can bind it again.
                datagramSocket = new DatagramSocket(UDP_SERVERPORT);
                datagramSocket.setSoTimeout(1000); //没有回应就结束这次轮询,下一秒再问
                inetAddress = InetAddress.getByName(SERVERIP);
                byte[] messageByte = message.getBytes();

                //UDP发送端口
                datagramPacket = new DatagramPacket(messageByte, message.length(), inetAddress, UDP_SERVERPORT);
                datagramSocket.send(datagramPacket);

                //UDP接受端口
                byte[] data = new byte[1024];
                datagramPacket = new DatagramPacket(data, data.length);

                // Blocks for at most the 1000 ms timeout. A timeout throws SocketTimeoutException,
                // an IOException caught below, which ends this poll without starting a TCP fetch.
                datagramSocket.receive(datagramPacket);
                // Unused bytes of the 1024-byte buffer stay zero and decode to NUL characters,
                // which trim strips because they sort below the space character.
                String strMsg = new String(datagramPacket.getData()).trim();
                System.out.print(strMsg);
                try {
                    JSONObject jsonObject = new JSONObject(strMsg);
                    String amount = jsonObject.getString("amount");
                    Log.d("Tcp_Udp", "amount:" + amount);
                    // Example: {"amount":"3"} starts one TCP fetch, "0" does nothing, and a
                    // non-numeric value is caught as NumberFormatException.
                    if (Integer.valueOf(amount) > 0) {
                        Log.d("Tcp_Udp", "已经进入TCP接受阶段..");
                        //当获取到的人数大于0时，就进行TCPClient连接,接受自己的信息
                        TcpThread tcpThread = new TcpThread();
                        new Thread(tcpThread).start();
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
            System.out.print("网络连接失败!");
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (datagramSocket != null) {
                datagramSocket.close();
            }
        }
    }

    /**
     * Makes one fetch: it connects, writes the user id with no line terminator, reads a single
     * reply line and broadcasts it. Try-with-resources closes the socket afterwards.
     */
    class TcpThread implements Runnable {
        @Override
        public void run() {
            try (Socket socket = new Socket(SERVERIP, TCP_SERVERPORT)) {
                Log.d("Tcp_Udp", "Start Tcp....");

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
                final int user_id = SecretApp.getUserId(getBaseContext());
                Log.d("Tcp_Udp", "user_id:" + user_id);//打印出user_id
                bufferedWriter.write(String.valueOf(user_id));

                // BufferedWriter holds the bytes until flushed; without this the server would not
                // receive the id before readLine starts waiting.
                bufferedWriter.flush();
                String line = bufferedReader.readLine();
                Log.d("Tcp_Udp", "receive:" + line);

                Intent intent = new Intent();
                intent.setAction("tcp_message");
                // Limits delivery to receivers in this app, such as the "tcp_message" receiver
                // ConversationMessageActivity registers.
                intent.setPackage(getPackageName());
                // readLine returns null if the server closes without sending a line, so receivers
                // can get a null extra.
                intent.putExtra("tcp_line", line);
                sendBroadcast(intent);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Connects and reads one line without sending anything, then prints it to standard output.
     */
    public static void TcpMessage() {
        try (Socket socket = new Socket(SERVERIP, TCP_SERVERPORT)) {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            String line = bufferedReader.readLine();
            System.out.print(line);
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
