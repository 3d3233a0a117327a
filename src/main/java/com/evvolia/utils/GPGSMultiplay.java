/*
 * Runs one-opponent real-time matches over Google Play Games: it opens or joins a room, exchanges
 * a start packet with the peer, decides which side gets the true flag at start, then relays game
 * packets and keep-alive pings. The entry points (quick game, invite picker, invitation inbox,
 * accepted invitation) all build a room with the same three listeners. Room callbacks then start a
 * polling workThread and open the waiting room, whose result comes back through onActivityResult.
 * Those callbacks, the worker thread and the UI-thread dialog code share the volatile flags and
 * the room, participant and data fields. Every outgoing message starts with one type byte that the
 * receive listener switches on, and results reach the game through GPGSMultiListener.
 */
package com.evvolia.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GPGSMultiplay
{

	private final String TAG = "GPGSMultiplay";

	GooglePlayService _gpgs;
	Activity _activity;

	GPGSMultiListener _gpgsmListener = null;
	ProgressDialog _waitDialog = null;

	/**
	 * Request codes that onActivityResult matches to tell the waiting room, the opponent picker
	 * and the invitation inbox apart; the host activity's results must be forwarded here for these
	 * flows to continue.
	 */
	private final int RC_WAITROOM = 5;
	private final int RC_INVITE = 6;
	private final int RC_INVITE_INBOX = 7;//초대받은 친구 인박스(초대함)

	/**
	 * Room state filled in by the room callbacks; _participantIDs and _myParticipantId come from
	 * onConnectedToRoom, and every send loop skips its own ID so only the peer is messaged.
	 */
	private String _roomID = null;
	private List<String> _participantIDs = null;
	private String _myParticipantId = null;
	private String _inviteID = null;
	
	/**
	 * Four random bytes per side decide the start flag; _myData is the payload the game passes in,
	 * and _enemyData is the peer's start packet, header included until checkGameStart strips it.
	 */
	private byte[] _myUserLevel = new byte[4];
	private byte[] _enemyUserLevel = new byte[4];
	private byte[] _myData = null;
	private byte[] _enemyData = null;
	
	/**
	 * Written by listener callbacks and read by workThread on another thread, hence volatile; the
	 * start exchange is complete once both _isSendInfo and _isReceivedInfo are true.
	 */
	volatile boolean _playing = false;	
	volatile boolean _isSendInfo = false;
	volatile boolean _isReceivedInfo = false;

	/**
	 * Modes for workThread: MAPSELECT polls for the start exchange, INGAME counts ping ticks, and
	 * any other value ends the loop. _pingTimer counts 100 ms ticks since the last received
	 * message.
	 */
	final int THREAD_NONE = 0;
	final int THREAD_MAPSELECT = 1;
	final int THREAD_INGAME = 2;
	volatile boolean _threadEnd = false;
	public volatile int _threadType = THREAD_NONE;
	volatile int _pingTimer = 0;

	//캐쉬된것 있으면 보관
	private boolean _hasMultiInfo = false;
	/**
	 * Outcome of the last completed start exchange, kept so StartGameWithCache can hand it to the
	 * listener one more time.
	 */
	private int _result = 0;
	
	//packet meaning
	private byte SYNCHRO = 0;
	/**
	 * First byte of every message; SYNCHRO is followed by four level bytes and the game payload,
	 * DATA by the payload, and the rest are sent as a single byte.
	 */
	private byte PING = 1;
	private byte DATA = 2;
	private byte GIVEUP = 3;
	private byte CLEAR = 4;
	private byte FAIL = 5;
	private byte READY_FOR_START = 6;

	/**
	 * Selects which message the listener's showToast displays; this class only passes these values
	 * on.
	 */
	public enum TOAST_TYPE
	{
		USER_CANCEL,
		EXIT_WAITING_ROOM,
		ROOM_CREATE_FAIL,
		ROOM_CONNECT_FAIL,
		CONNECTED,
		DISCONNECTED,
		ENEMY_LEFT_ROOM,
		INVITED_FRIEND,
		WAIT_RESPONSE
	}

	public GPGSMultiplay(Activity activity, GooglePlayService gpgs, GPGSMultiListener gpgsmListener)
	{
		_activity = activity;
		_gpgs = gpgs;
		_gpgsmListener = gpgsmListener;
	}
	
	/**
	 * Handles the results of the three screens this class launches. RC_WAITROOM ends either in
	 * sending the start packet or in leaving the room. The two invite screens build a room config
	 * and create or join a room, whose outcome arrives later in roomUpdateListener.
	 */
	public void onActivityResult(int request, int response, Intent data)
	{
		if(request == RC_WAITROOM)
		{
			// we got the result from the "waiting room" UI.
			if(response == Activity.RESULT_OK)
			{
				// ready to start playing
				if(!checkConnect()) return;
				debugToast("start game onActivityResult");
				// With no stored payload, sendMyInfo asks the listener for one through needMyInfo
				// instead of sending; sendMyInfoWithPush is the way to supply it afterwards.
				sendMyInfo(_myData);
			}
			else if(response == Activity.RESULT_CANCELED)
			{
				// waiting room was dismissed with the back button: leave the room
				_threadEnd = true;
				// _threadEnd is set before the connection check so the worker thread stops even
				// when the client is no longer connected.
				if(!checkConnect())
					return;
				leftGame();
				if(_gpgsmListener != null) _gpgsmListener.showToast(TOAST_TYPE.USER_CANCEL);
				debugToast("leave room with back button");
				DismissWaitDialog();
				if(_gpgsmListener != null) _gpgsmListener.touchRestore();
			}
			else if(response == GamesActivityResultCodes.RESULT_LEFT_ROOM)
			{
				// player wants to leave the room.
				_threadEnd = true;
				if(!checkConnect())
					return;
				leftGame();
				if(_gpgsmListener != null) _gpgsmListener.showToast(TOAST_TYPE.EXIT_WAITING_ROOM);
				if(_gpgsmListener != null) _gpgsmListener.touchRestore();
				DismissWaitDialog();
			}
		}
		else if(request == RC_INVITE_INBOX)
		{
			// A reconnect-required result marks the service disconnected; because it is not
			// RESULT_OK, the next check then restores touch and returns.
			if(response == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
				_gpgs.setDisconnect();
			if(response != Activity.RESULT_OK)
			{
				if(_gpgsmListener != null) _gpgsmListener.touchRestore();
				return;
			}
			// The inbox returns the chosen Invitation as a parcelable extra; joining with its ID
			// reports back through onJoinedRoom.
			Invitation inv = data.getExtras().getParcelable(Multiplayer.EXTRA_INVITATION);
			// accept invitation
			RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
			roomConfigBuilder.setInvitationIdToAccept(inv.getInvitationId());
			RoomConfig roomConfig = roomConfigBuilder.build();
			Games.RealTimeMultiplayer.join(_gpgs.getApiClient(), roomConfig);
			showWaitDialog();
		}
		else if(request == RC_INVITE)
		{
			if(response == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
				_gpgs.setDisconnect();
			if(response != Activity.RESULT_OK)
			{
				if(_gpgsmListener != null) _gpgsmListener.touchRestore();
				return;
			}
			// get the invitee list
			ArrayList<String> invitees = data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);

			int minAutoPlayers = data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);

			int maxAutoPlayers = data.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);

			Bundle autoMatchCriteria = null;

			// Auto-match criteria are added only when the picker asked for automatic opponents;
			// for example, min 1 and max 1 fill one open seat, while min 0 leaves the room to the
			// invited players alone.
			if(minAutoPlayers > 0)
				autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minAutoPlayers, maxAutoPlayers, 0);

			// create the room
			RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
			roomConfigBuilder.addPlayersToInvite(invitees);
			if(autoMatchCriteria != null)
				roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
			RoomConfig roomConfig = roomConfigBuilder.build();
			Games.RealTimeMultiplayer.create(_gpgs.getApiClient(), roomConfig);
			showWaitDialog();
		}
	}

	/**
	 * Called from workThread once both start packets have been exchanged. A nonzero comparison
	 * starts the game; a tie redraws the levels and repeats the exchange.
	 */
	private void checkGameStart()
	{
		int result = checkUserLevel();
		if(result > 0 || result < 0)
		{
			// The peer's packet still holds the type byte and four level bytes; copying from
			// offset 5 leaves only its payload, so a 12-byte packet becomes 7 bytes.
			byte[] temp = _enemyData;
			_enemyData = new byte[_enemyData.length - 5];
			System.arraycopy(temp, 5, _enemyData, 0, _enemyData.length);

			// resetData clears _playing, so _playing has to be set to true after this call, not
			// before.
			resetData();
			_playing = true;
			_threadType = THREAD_INGAME;
			_isReceivedInfo = false;
			_isSendInfo = false;

			// Besides being delivered now, the result is cached for StartGameWithCache.
			_hasMultiInfo = true;
			_result = result;
			if(_gpgsmListener != null) _gpgsmListener.gameStart(_result > 0, _myData, _enemyData);

			DismissWaitDialog();
		}
		else
		{
			// tie: reset the flags and exchange levels again
			_isReceivedInfo = false;
			// Clearing both flags makes the worker loop wait for a new peer packet before
			// comparing again, and sendMyInfo draws fresh random levels for the retry.
			_isSendInfo = false;

			// 보낼 정보가 없으면 내 정보 요청
			// 만약 ok에 의해 보낼정보가 있으면 그 데이터를 보냄.
				sendMyInfo(_myData);
		}
	}

	/**
	 * Clears the exchange flags and the stored peer level, so a stale value cannot decide the next
	 * comparison; it also marks play as stopped.
	 */
	private void resetData()
	{
		_isSendInfo = false;
		_isReceivedInfo = false;
		_playing = false;
		for(int i = 0; i < 4; i++)
			_enemyUserLevel[i] = 0;
	}

	private void createUserLevel()
	{
		// nextInt(127) yields 0 to 126, so every byte is non-negative as a signed byte and
		// checkUserLevel compares them as plain numbers.
		Random r = new Random();
		_myUserLevel[0] = (byte) r.nextInt(127);
		_myUserLevel[1] = (byte) r.nextInt(127);
		_myUserLevel[2] = (byte) r.nextInt(127);
		_myUserLevel[3] = (byte) r.nextInt(127);
	}

	/**
	 * Compares the two level arrays byte by byte and returns at the first difference: 1 when the
	 * peer's byte is larger, -1 when ours is, and 0 when all four match. Example: mine {10,5,…}
	 * against the peer's {10,7,…} ties at byte 0 and returns 1 at byte 1, so gameStart gets true.
	 */
	private int checkUserLevel()
	{
		if(_myUserLevel[0] > _enemyUserLevel[0])
			return -1;
		else if(_myUserLevel[0] < _enemyUserLevel[0])
			return 1;
		else
		{
			if(_myUserLevel[1] > _enemyUserLevel[1])
				return -1;
			else if(_myUserLevel[1] < _enemyUserLevel[1])
				return 1;
			else
			{
				if(_myUserLevel[2] > _enemyUserLevel[2])
					return -1;
				else if(_myUserLevel[2] < _enemyUserLevel[2])
					return 1;
				else
				{
					if(_myUserLevel[3] > _enemyUserLevel[3])
						return -1;
					else if(_myUserLevel[3] < _enemyUserLevel[3])
						return 1;
					else
						return 0;
				}
			}
		}
	}

	/**
	 * Stores the new payload and restarts the start exchange in the existing room, then tells the
	 * listener to show the waiting message.
	 */
	public void rematch(byte[] data)
	{
		_myData = data;
		sendMyInfo(_myData);
		if(_gpgsmListener != null) _gpgsmListener.showToast(TOAST_TYPE.WAIT_RESPONSE);
	}
	

	public void sendMyInfoWithPush(byte[] data)
	{
		_myData = data;
		sendMyInfo(_myData);
	}

	/**
	 * Builds the start packet from one SYNCHRO byte, four newly drawn level bytes and the payload,
	 * sends it reliably to each other participant, then switches workThread to MAPSELECT polling.
	 * For example, a 3-byte payload yields an 8-byte packet. It relies on _participantIDs having
	 * been set by onConnectedToRoom.
	 */
	private void sendMyInfo(byte[] data)
	{
		if(!checkConnect()) return;
		if(data == null)
		{
			if(_gpgsmListener != null) _gpgsmListener.needMyInfo();
			return;
		}
		// 게임시작전 보내는 데이터 포맷
		// 0 : SYNCHRO
		// ~ 4 : 유저레벨
		createUserLevel();

		byte[] temp = new byte[data.length + 5];
		temp[0] = SYNCHRO;

		temp[1] = _myUserLevel[0];
		temp[2] = _myUserLevel[1];
		temp[3] = _myUserLevel[2];
		temp[4] = _myUserLevel[3];
		System.arraycopy(data, 0, temp, 5, data.length);

		for(String p : _participantIDs)
		{
			if(p.equals(_myParticipantId)) continue;
			Games.RealTimeMultiplayer.sendReliableMessage(_gpgs.getApiClient(), null, temp, _roomID, p);
		}
		_isSendInfo = true;
		_threadType = THREAD_MAPSELECT;
	}

	/**
	 * Stores the payload for the later start packet, then asks for an auto-matched room with
	 * exactly one opponent; onRoomCreated continues the flow.
	 */
	public void startQuickGame(byte[] myData)
	{
		if(!checkConnect()) return;
		_myData = myData;
		showWaitDialog();
		// quick-start a game with 1 randomly selected opponent
		final int MIN_OPPONENTS = 1, MAX_OPPONENTS = 1;
		Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(MIN_OPPONENTS, MAX_OPPONENTS, 0);
		RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
		roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
		RoomConfig roomConfig = roomConfigBuilder.build();
		Games.RealTimeMultiplayer.create(_gpgs.getApiClient(), roomConfig);
	}

	/**
	 * Every room this class creates or joins reports to the same three listeners, so room, message
	 * and peer events all update this object's state.
	 */
	private RoomConfig.Builder makeBasicRoomConfigBuilder()
	{
		return RoomConfig.builder(roomUpdateListener).setMessageReceivedListener(realtimeMessageReceivedListener).setRoomStatusUpdateListener(roomStatusUpdateListener);
	}

	private RoomUpdateListener roomUpdateListener = new RoomUpdateListener()
	{

		// On success, records the room, clears the old exchange state, starts a fresh workThread
		// in MAPSELECT mode and opens the waiting room, whose result returns as RC_WAITROOM. On
		// failure, restores touch and reports ROOM_CREATE_FAIL.
		@Override
		public void onRoomCreated(int statusCode, Room room)
		{
			if(statusCode != GamesStatusCodes.STATUS_OK)
			{
				if(_gpgsmListener != null) _gpgsmListener.touchRestore();
				if(_gpgsmListener != null) _gpgsmListener.showToast(TOAST_TYPE.ROOM_CREATE_FAIL);
				debugToast("roomCreate fail : " + statusCode);
				DismissWaitDialog();
				return;
			}
			_roomID = room.getRoomId();
			debugToast("room create success");
			resetData();
			// _threadEnd must be cleared before the thread starts, or its loop would exit at once
			// after an earlier stop.
			_threadEnd = false;
			_threadType = THREAD_MAPSELECT;
			new workThread().start();
			Intent i = Games.RealTimeMultiplayer.getWaitingRoomIntent(_gpgs.getApiClient(), room, 0);
			_activity.startActivityForResult(i, RC_WAITROOM);
			DismissWaitDialog();
			// When a payload is already stored, a cancelable wait dialog stays up during the
			// exchange, and cancelling it leaves the room.
			if(_myData != null) showWaitDialogCancelable();
		}

		// Same steps as onRoomCreated for a joined room, but a failure only closes the wait
		// dialog.
		@Override
		public void onJoinedRoom(int statusCode, Room room)
		{
			if(statusCode != GamesStatusCodes.STATUS_OK)
			{
				debugToast("room join fail");
				DismissWaitDialog();
				return;
			}
			resetData();
			_roomID = room.getRoomId();
			_threadEnd = false;
			_threadType = THREAD_MAPSELECT;
			new workThread().start();
			Intent i = Games.RealTimeMultiplayer.getWaitingRoomIntent(_gpgs.getApiClient(), room, 0);
			_activity.startActivityForResult(i, RC_WAITROOM);
			DismissWaitDialog();
			if(_myData != null) showWaitDialogCancelable();
		}

		@Override
		public void onLeftRoom(int statusCode, String roomId)
		{
			// Stops the worker loop in every case; the listener hears of the leave only when it
			// succeeded.
			_threadEnd = true;
			if(statusCode != GamesStatusCodes.STATUS_OK)
			{
				debugToast("room left fail : " + statusCode);
				return;
			}
			if(_gpgsmListener != null) _gpgsmListener.showToast(TOAST_TYPE.DISCONNECTED);
			if (_gpgsmListener != null) _gpgsmListener.onLeftRoom(statusCode, roomId);
			debugToast("room left success");
			_playing = false;
		}

		@Override
		public void onRoomConnected(int statusCode, Room room)
		{
			if(statusCode != GamesStatusCodes.STATUS_OK)
			{
				_threadEnd = true;
				if(_gpgsmListener != null) _gpgsmListener.showToast(TOAST_TYPE.ROOM_CONNECT_FAIL);
				debugToast("room connect fail : " + statusCode);
				return;
			}
			if(_gpgsmListener != null) _gpgsmListener.showToast(TOAST_TYPE.CONNECTED);
			debugToast("room connect success");
		}
	};

	private RealTimeMessageReceivedListener realtimeMessageReceivedListener = new RealTimeMessageReceivedListener()
	{
		@Override
		public void onRealTimeMessageReceived(RealTimeMessage message)
		{
			byte[] buf = message.getMessageData();
			if(buf == null || buf.length == 0) return;
			// Any received message resets the ping timer, so the in-game count measures the time
			// since the peer last sent anything.
			_pingTimer = 0;
			if(buf[0] == SYNCHRO)
			{
				// A SYNCHRO packet shorter than the five header bytes is dropped. Otherwise the
				// whole packet is kept, its bytes 1 to 4 become the peer level, and setting
				// _isReceivedInfo lets workThread run checkGameStart.
				if(buf.length < 5) return;
				_enemyData = buf;
				_enemyUserLevel[0] = _enemyData[1];
				_enemyUserLevel[1] = _enemyData[2];
				_enemyUserLevel[2] = _enemyData[3];
				_enemyUserLevel[3] = _enemyData[4];
				_isReceivedInfo = true;
			}
			else if(buf[0] == PING)
			{
				// a ping only resets the ping timer
			}
			else if(buf[0] == GIVEUP)
			{
				if(_gpgsmListener != null) _gpgsmListener.giveup();
			}
			else if(buf[0] == CLEAR)
			{
				if(_gpgsmListener != null) _gpgsmListener.gameClear();
			}
			else if(buf[0] == FAIL)
			{
				if(_gpgsmListener != null) _gpgsmListener.gameFailed();
			}
			else if(buf[0] == READY_FOR_START)
			{
				if(_gpgsmListener != null) _gpgsmListener.readyForStart();
			}
			else
			{
				// Any other type byte, DATA included, is passed on with that first byte removed;
				// for example, {2,9,8} arrives as {9,8}.
				byte[] temp = new byte[buf.length - 1];
				System.arraycopy(buf, 1, temp, 0, temp.length);
				if(_gpgsmListener != null) _gpgsmListener.onRealTimeReceive(temp);
			}
		}
	};

	private RoomStatusUpdateListener roomStatusUpdateListener = new RoomStatusUpdateListener()
	{
		final int MIN_PLAYERS = 2;

		// Returns whether the room is in a state where the game should be
		// started.
		boolean shouldStartGame(Room room)
		{
			int connectedPlayers = 0;
			for(Participant p : room.getParticipants())
			{
				if(p.isConnectedToRoom())
					++connectedPlayers;
			}
			return (connectedPlayers >= MIN_PLAYERS);
		}

		@Override
		public void onRoomConnecting(Room room)
		{

		}

		@Override
		public void onRoomAutoMatching(Room room)
		{

		}

		@Override
		public void onPeerInvitedToRoom(Room room, List<String> arg1)
		{

		}

		@Override
		public void onPeerDeclined(Room room, List<String> p1)
		{
			// A declined invitation makes this side leave the room unless a game is running.
			if(!_playing) Games.RealTimeMultiplayer.leave(_gpgs.getApiClient(), roomUpdateListener, _roomID);
			debugToast("onPeerDeclined");
		}

		@Override
		public void onPeerJoined(Room room, List<String> arg1)
		{
			if(_gpgsmListener != null) _gpgsmListener.onPeerJoined(room, arg1);
		}

		@Override
		public void onPeerLeft(Room room, List<String> arg1)
		{
			// The peer leaving ends the worker loop and play; only the first ID in the list is
			// logged.
			_threadEnd = true;
			_playing = false;
			if(_gpgsmListener != null) _gpgsmListener.showToast(TOAST_TYPE.ENEMY_LEFT_ROOM);
			debugToast("enemy left : " + arg1.get(0));
			if(_gpgsmListener != null) _gpgsmListener.onPeerLeft(room, arg1);
		}

		@Override
		public void onConnectedToRoom(Room room)
		{
			// Records the room, the participant list and this player's participant ID, which every
			// send loop needs in order to reach only the peer.
			_roomID = room.getRoomId();
			_participantIDs = room.getParticipantIds();
			_myParticipantId = room.getParticipantId(Games.Players.getCurrentPlayerId(_gpgs.getApiClient()));
			for(int i = 0; i < _participantIDs.size(); i++)
			{
				debugToast("p id : " + _participantIDs.get(i));
			}
		}

		@Override
		public void onDisconnectedFromRoom(Room room)
		{
			// Losing the room connection stops the worker loop and leaves the stored room.
			_threadEnd = true;
			_playing = false;
			debugToast("disConnected From Room : " + room);
    		Games.RealTimeMultiplayer.leave(_gpgs.getApiClient(), roomUpdateListener, _roomID);
		}

		@Override
		public void onPeersConnected(Room room, List<String> peers)
		{
			debugToast("peer connected");
			if(_playing) return;
			shouldStartGame(room);
		}

		@Override
		public void onPeersDisconnected(Room room, List<String> peers)
		{
			if(_gpgsmListener != null) _gpgsmListener.onPeersDisconnected(room, peers);
			_playing = false;
			if(!_playing) Games.RealTimeMultiplayer.leave(_gpgs.getApiClient(), roomUpdateListener, _roomID);
		}

		@Override
		public void onP2PConnected(String arg0)
		{

		}

		@Override
		public void onP2PDisconnected(String arg0)
		{

		}
	};

	public void leftGame()
	{
		// Leaves the stored room only when connected and a room ID exists; the outcome arrives in
		// onLeftRoom.
		if(!checkConnect()) return;
		if(_roomID == null) return;
		Games.RealTimeMultiplayer.leave(_gpgs.getApiClient(), roomUpdateListener, _roomID);
	}

	public void giveup()
	{
		// Like the other one-byte notices below, this sends a single type byte reliably to each
		// other participant and does nothing before a room and a participant list exist.
		if(!checkConnect()) return;
		if(_participantIDs == null) return;
		if(_roomID == null) return;

		byte[] data = { GIVEUP };
		for(String p : _participantIDs)
		{
			if(p.equals(_myParticipantId)) continue;
			Games.RealTimeMultiplayer.sendReliableMessage(_gpgs.getApiClient(), null, data, _roomID, p);
		}
	}

	public void clearGame()
	{
		if(!checkConnect()) return;
		if(_participantIDs == null) return;
		if(_roomID == null) return;

		byte[] data = { CLEAR };
		for(String p : _participantIDs)
		{
			if(p.equals(_myParticipantId)) continue;
			Games.RealTimeMultiplayer.sendReliableMessage(_gpgs.getApiClient(), null, data, _roomID, p);
		}
	}

	public void failGame()
	{
		if(!checkConnect()) return;
		if(_participantIDs == null) return;
		if(_roomID == null) return;

		byte[] data = { FAIL };
		for(String p : _participantIDs)
		{
			if(p.equals(_myParticipantId)) continue;
			Games.RealTimeMultiplayer.sendReliableMessage(_gpgs.getApiClient(), null, data, _roomID, p);
		}
	}

	public void readyForStart()
	{
		if(!checkConnect()) return;
		if(_participantIDs == null) return;
		if(_roomID == null) return;

		byte[] data = { READY_FOR_START };
		for(String p : _participantIDs)
		{
			if(p.equals(_myParticipantId)) continue;
			Games.RealTimeMultiplayer.sendReliableMessage(_gpgs.getApiClient(), null, data, _roomID, p);
		}
	}

	public void showInvite(byte[] myData)
	{
		// Opens the picker for exactly one opponent; its result comes back as RC_INVITE and
		// creates the room.
		if(!checkConnect()) return;
		_myData = myData;
		final int MIN_OPPONENTS = 1, MAX_OPPONENTS = 1;
		Intent i = Games.RealTimeMultiplayer.getSelectOpponentsIntent(_gpgs.getApiClient(), MIN_OPPONENTS, MAX_OPPONENTS);
		_activity.startActivityForResult(i, RC_INVITE);
	}

	public void showInviteInbox(byte[] myData)
	{
		// Opens the invitation inbox; the chosen invitation comes back as RC_INVITE_INBOX.
		if(!checkConnect()) return;
		_myData = myData;
		Intent intent = Games.Invitations.getInvitationInboxIntent(_gpgs.getApiClient());
		_activity.startActivityForResult(intent, RC_INVITE_INBOX);
	}

	// accepts the last received invitation unless a game is already running
	public void acceptInvite()
	{
		if(!checkConnect()) return;
		if(_playing) return;
		// _inviteID is set by onInvitationReceived; without one, nothing is joined.
		if(_inviteID == null) return;
		resetData();
		
		// accept the invitation
		RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
		roomConfigBuilder.setInvitationIdToAccept(_inviteID);
		Games.RealTimeMultiplayer.join(_gpgs.getApiClient(), roomConfigBuilder.build());
		showWaitDialog();
	}

	public void declineInvite()
	{
		if(!checkConnect()) return;
		if(_inviteID == null) return;
		Games.RealTimeMultiplayer.declineInvitation(_gpgs.getApiClient(), _inviteID);
		// Clearing the ID keeps acceptInvite from joining the declined invitation.
		_inviteID = null;
	}
	
	// after sign-in, attach the invitation listener and join a pending invitation
	public void onSigninSuccess()
	{
		if(_gpgs == null) return;
		if(_gpgs._gameHelper == null) return;
		if(!checkConnect()) return;
		// Registering here lets later invitations arrive while signed in; an invitation ID already
		// held by the service is joined directly, without a wait dialog.
		Games.Invitations.registerInvitationListener(_gpgs.getApiClient(), onInvitationReceivedListener);
		if(_gpgs.getInvitationId() != null)
		{
			RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
			roomConfigBuilder.setInvitationIdToAccept(_gpgs.getInvitationId());
			Games.RealTimeMultiplayer.join(_gpgs.getApiClient(), roomConfigBuilder.build());
		}
	}

	private OnInvitationReceivedListener onInvitationReceivedListener = new OnInvitationReceivedListener()
	{
		@Override
		public void onInvitationReceived(Invitation invitation)
		{
			if(!checkConnect()) return;
			// Keeps the ID for acceptInvite or declineInvite. During play only a toast is shown;
			// otherwise the listener gets the invitation so it can be offered.
			_inviteID = invitation.getInvitationId();
			String inviterName = invitation.getInviter().getDisplayName();

			if(_playing)
			{
		        if(_gpgsmListener != null) _gpgsmListener.showToast(TOAST_TYPE.INVITED_FRIEND);
			}
			else
				if(_gpgsmListener != null) _gpgsmListener.onInvitationReceived(invitation);
		}

		@Override
		public void onInvitationRemoved(String invitationId)
		{

		}
	};

	/**
	 * The DATA prefix is stripped again by the receiver before onRealTimeReceive.
	 */
	public void sendData(byte[] data)
	{
		if(!checkConnect()) return;
		// One extra leading byte holds DATA, so the payload {9,8} is sent as {2,9,8}; this needs
		// _participantIDs from onConnectedToRoom.
		byte[] temp = new byte[data.length + 1];
		temp[0] = DATA;
		System.arraycopy(data, 0, temp, 1, data.length);

		for(String p : _participantIDs)
		{
			if(p.equals(_myParticipantId)) continue;
			Games.RealTimeMultiplayer.sendReliableMessage(_gpgs.getApiClient(), null, temp, _roomID, p);
		}

	}

	public void sendPing()
	{
		// workThread calls this every tenth in-game tick, about once a second; the receiver only
		// resets its timer on it.
		if(!checkConnect()) return;
		byte[] data = { PING };
		for(String p : _participantIDs)
		{
			if(p.equals(_myParticipantId)) continue;
			Games.RealTimeMultiplayer.sendReliableMessage(_gpgs.getApiClient(), null, data, _roomID, p);
		}
	}

	public void StartGameWithCache()
	{
		// Replays the cached gameStart from the last exchange once; a second call does nothing
		// until another exchange finishes.
		if(!_hasMultiInfo) return;
		if(_gpgsmListener != null)
			_gpgsmListener.gameStart(_result > 0, _myData, _enemyData);
		_hasMultiInfo = false;
		_result = 0;
	}

	private boolean checkConnect()
	{
		if(_gpgs.checkConnect()) return true;
		return false;
	}

	private void showWaitDialog()
	{
		// Does nothing while a dialog is stored; the dialog itself is created on the UI thread.
		if(_waitDialog != null) return;
		_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				_waitDialog = ProgressDialog.show(_activity, "", "please wait", true);
			}
		});
	}

	private void showWaitDialogCancelable()
	{
		if(_waitDialog != null) return;
		_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				_waitDialog = ProgressDialog.show(_activity, "", "please wait", true);
				_waitDialog.setCancelable(true);
				_waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						// Cancelling leaves the room only while the start exchange is unfinished
						// and no game is running.
						if(!checkConnect()) return;
						if((_isSendInfo && _isReceivedInfo) || _playing) return;
						resetData();
						_threadEnd = true;
						Games.RealTimeMultiplayer.leave(_gpgs.getApiClient(), roomUpdateListener, _roomID);
					}
				});
			}
		});
	}

	public void DismissWaitDialog()
	{
		// Dismisses on the UI thread and restores touch only if the dialog was actually showing;
		// the field is cleared either way, so the next show can create a new dialog.
		if(_waitDialog == null) return;
		_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(_waitDialog != null && _waitDialog.isShowing())
				{
					_waitDialog.dismiss();
					if(_gpgsmListener != null) _gpgsmListener.touchRestore();
				}
				_waitDialog = null;
			}
		});
	}

	private int byteArray2int(byte[] b)
	{
		ByteBuffer buffer = ByteBuffer.allocate(Integer.SIZE / 8);
		buffer.order(ByteOrder.BIG_ENDIAN);
		buffer.put(b);
		buffer.flip();// need flip
		return buffer.getInt();
	}

	private byte[] int2byteArray(int a)
	{
		ByteBuffer buffer = ByteBuffer.allocate(Integer.SIZE / 8);
		buffer.order(ByteOrder.BIG_ENDIAN);
		buffer.putInt(a);
		return buffer.array();
	}

	private void toast(String s)
	{
		Toast.makeText(_activity, s, Toast.LENGTH_SHORT).show();
	}

	private void debugToast(String s)
	{
	}

	// workthread
	class workThread extends Thread
	{
		/**
		 * Counts in-game ticks toward the next ping and is reset to 0 after each send.
		 */
		private int pingSendTimer = 0;
	
		/**
		 * Polls the shared state every 100 ms until _threadEnd is set. In MAPSELECT mode it starts
		 * the game once both start packets are exchanged; in INGAME mode it reports the seconds
		 * since the last received message and pings about once a second. Any other mode, or an
		 * exception, ends the loop.
		 */
		public void run()
		{
			while(!_threadEnd)
			{
				try
				{
					sleep(100);
					if(_threadType == THREAD_MAPSELECT)
					{
						// Held at 0 during the start exchange, so the in-game count begins from
						// zero.
						_pingTimer = 0;
						// 맵선택타입
						if (_isReceivedInfo && _isSendInfo)
							checkGameStart();
					}
					else if(_threadType == THREAD_INGAME)
					{
						_pingTimer++;
						if (_gpgsmListener != null)
         					{
                 					// Dividing by 10 turns 100 ms ticks into whole seconds; for
                 					// example, 35 ticks report 3.
                 					_gpgsmListener.pingDisconnectTime(_pingTimer/10);
             					}
						pingSendTimer++;
						if (pingSendTimer >= 10)
						{
							pingSendTimer = 0;
							sendPing();
						}
					}
					else
					{
						_threadType = THREAD_NONE;
						_threadEnd = true;
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					_threadType = THREAD_NONE;
					_threadEnd = true;
				}
			}
		}
	}

}//end class
