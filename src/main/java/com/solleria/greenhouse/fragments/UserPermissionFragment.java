/*
 * Lets the user pick which rooms of the home held in LoggedInUser.userHomeLink another user may
 * use, stores that user and its home and room links locally, sends a create request to the server
 * and e-mails the login details. onCreateView reads an optional JSON user from the arguments and
 * builds one expandable home entry whose room rows start checked from that user's existing room
 * links. On click, the user is taken from the view pager's adapter instead and is saved only if at
 * least one room is checked. The links are marked unsynced before request 1 is sent, and this
 * fragment's callbacks set them, and the user, synced or not.
 */
package com.solleria.greenhouse.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.google.gson.Gson;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.adapters.PermssionsExpandableAdapter;
import com.solleria.greenhouse.adapters.ViewPagerAdapter;
import com.solleria.greenhouse.api.WebApi.WebUrls;
import com.solleria.greenhouse.commonvalues.CommonDialogs;
import com.solleria.greenhouse.commonvalues.EmailBody;
import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.entities.ConnectionObserverManager;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.HomePermission;
import com.solleria.greenhouse.entities.RoomPermission;
import com.solleria.greenhouse.entities.database.Home;
import com.solleria.greenhouse.entities.database.Room;
import com.solleria.greenhouse.entities.database.User;
import com.solleria.greenhouse.entities.database.UserHomeLink;
import com.solleria.greenhouse.entities.database.UserRoomLink;
import com.solleria.greenhouse.interfaces.SendToServer;
import com.solleria.greenhouse.interfaces.VolleyApiRequest;
import com.solleria.greenhouse.interfaces.VolleyResponseActions;
import com.solleria.greenhouse.repositories.HomeRepository;
import com.solleria.greenhouse.repositories.UserRepository;
import com.solleria.greenhouse.utils.CustomToast;
import com.solleria.greenhouse.utils.EncryptionDecryption;
import com.solleria.greenhouse.utils.dataSendingToServer.DataSendingRequestGenerator;
import com.solleria.greenhouse.volley.SendVolleyApiRequestNoResponseValidation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the response handler for the user create request, so the three callbacks below run only
 * for that request.
 */
public class UserPermissionFragment extends Fragment implements VolleyResponseActions {

	private Button addUserButton;
	private ConnectionObserverManager observer;
	/**
	 * Holds the per-room checked state shown on screen; the click handler reads it through
	 * getAllRoomHolders.
	 */
	PermssionsExpandableAdapter permssionsExpandableAdapter;
	/**
	 * Set from the arguments on creation, then replaced by the view pager's user on every click;
	 * the API callbacks save whichever user was assigned last.
	 */
	private User user;
	private RecyclerView userPermissionRecyclerView;
	/**
	 * Only the exact value "add" selects the added message; any other value, null included,
	 * selects the updated one.
	 */
	private String userType;
	/**
	 * Shared by the link updates and the callbacks, while setRoomsPermission and generateCrimes
	 * make their own repository.
	 */
	HomeRepository homeRepository = new HomeRepository();

	public static UserPermissionFragment newInstance() {
		UserPermissionFragment fragment = new UserPermissionFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_permissions, container, false);
		view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		// Both arguments are optional; without them user stays null and every room row starts
		// unchecked.
		if (getArguments() != null) {
			userType = getArguments().getString("userType");
			String userString = getArguments().getString("user");
			user = new Gson().fromJson(userString, User.class);
		}
		userPermissionRecyclerView = (RecyclerView) view.findViewById(R.id.user_permission_recycler_view);
		userPermissionRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		addUserButton = (Button) view.findViewById(R.id.add_user_button);
		// A user passed in means an existing user is being edited, so the button reads Update.
		if (user != null) {
			addUserButton.setText("Update");
		}
		addUserButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes by the pager's user, not the argument, so details edited on the other page
				// are the ones saved.
				user = getUserFromPersonalDetailsFragment();
				CustomLog.print("room permission user "+user);
				if (user == null) {
					Toast.makeText(getActivity(), "Fill User details first! ", Toast.LENGTH_SHORT).show();
				} else {
					boolean isCheckedCountEmpty = isCheckedCountEmpty(permssionsExpandableAdapter.getAllRoomHolders());
					if (isCheckedCountEmpty == false) {
						user.setIsSynced(false);
						// The user is inserted and linked to the home before the room links are
						// set, so the reads below see the new selection.
						new UserRepository().insertUser(user);
						new HomeRepository().setUserToHome(user, LoggedInUser.userHomeLink.getHome(),false);
						setRoomsPermission(user, permssionsExpandableAdapter.getAllRoomHolders());
						if ("add".equals(userType))
							new CustomToast(getActivity()).showToast(user.getEmail(), "User Info Added Successfully", Toast.LENGTH_SHORT);
						else
							new CustomToast(getActivity()).showToast(user.getEmail(), "User Info Updated Successfully", Toast.LENGTH_SHORT);

						// Read after setRoomsPermission so the lists match the checkboxes; they
						// are flagged unsynced first, so a failed request leaves them false.
						List<UserHomeLink> userHomeLinks = homeRepository.getAllUserHomeLinkOfAUser(user);
						List<UserRoomLink> userRoomLinks = homeRepository.getAllUserRoomLinkOfAUser(user);
						updateUserHomeLinksAndUserRoomLinks(userHomeLinks,userRoomLinks,false);

						// Request id 1 is what updateDbAndUi checks for to update the user's sync
						// flag.
						SendToServer apiRequest = DataSendingRequestGenerator.getNewUserCreateRequest(getActivity(),
								user,
								userHomeLinks,
								userRoomLinks,
								UserPermissionFragment.this,
								1);
						apiRequest.sendToServer();
						// a copy: the e-mail decrypts the password, the user saved on the NewUser reply keeps it encrypted
						sendEmailToUser(new Gson().fromJson(new Gson().toJson(user), User.class));
					} else {
						new CustomToast(getActivity()).showToast(user.getEmail(), "Select at least one room", Toast.LENGTH_SHORT);
					}
				}
			}
		});
		CustomLog.print("userx permission");
		// The listener above only runs after the view is shown, by which time this adapter is set.
		permssionsExpandableAdapter = new PermssionsExpandableAdapter(getActivity(), generateCrimes(user));
		// Restores what onSaveInstanceState wrote into the bundle.
		permssionsExpandableAdapter.onRestoreInstanceState(savedInstanceState);
		userPermissionRecyclerView.setAdapter(permssionsExpandableAdapter);
		return view;
	}

	/**
	 * Writes the same flag onto every link and persists each one on its own.
	 */
	private void updateUserHomeLinksAndUserRoomLinks(List<UserHomeLink> userHomeLinks, List<UserRoomLink> userRoomLinks, boolean isSYnced) {
		for(UserHomeLink userHomeLink : userHomeLinks){
			userHomeLink.setIsSynced(isSYnced);
			homeRepository.updateUserHomeLink(userHomeLink);
		}
		for(UserRoomLink userRoomLink : userRoomLinks){
			userRoomLink.setIsSynced(isSYnced);
			homeRepository.updateUserRoomLink(userRoomLink);
		}
	}

	/**
	 * Gets a copy, so putting the decrypted password into the e-mail body leaves the stored user's
	 * password unchanged. Every outcome of request 2, whether success, failure or error, presses
	 * back, so the screen closes once the e-mail attempt ends.
	 */
	private void sendEmailToUser(User user) {
		user.setPassword(EncryptionDecryption.decryptString(user.getPassword(), "ENCRYPTION_KEY_PLACEHOLDER"));
		VolleyApiRequest emailToUser = new SendVolleyApiRequestNoResponseValidation(getContext(),
				WebUrls.getEmailUrl(
						user.getEmail(),
						EmailBody.getUsernamePassEmailBody(user),
						"Smart Home Sign Up Confirmation")
				,null,
				1,
				new VolleyResponseActions() {
					@Override
					public void onApiCallSuccess(int reqId, JSONObject responseJson) throws JSONException {
						getActivity().onBackPressed();
					}

					@Override
					public void onApiCallFailure(int reqId, JSONObject responseJson) throws JSONException {
						getActivity().onBackPressed();
					}

					@Override
					public void onApiCallError(int reqId, VolleyError error) {
						getActivity().onBackPressed();
					}
				},
				2);
		emailToUser.setProgressDialog(CommonDialogs.getApiCallProgressDialog(getContext()));
		emailToUser.sendJsonRequest();
	}

	/**
	 * True when no room is checked, and also for an empty list; for example, three rooms with none
	 * ticked return true.
	 */
	private boolean isCheckedCountEmpty(List<RoomPermission> allRoomHolders) {
		for (RoomPermission roomPermission : allRoomHolders) {
			if (roomPermission.isChecked())
				return false;
		}
		return true;
	}

	/**
	 * Needs the host activity to hold manage_home_view_pager with a ViewPagerAdapter; the casts
	 * fail otherwise.
	 */
	private User getUserFromPersonalDetailsFragment() {
		ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.manage_home_view_pager);
		ViewPagerAdapter viewPagerAdapter = (ViewPagerAdapter) viewPager.getAdapter();
		return viewPagerAdapter.getUser();
	}

	/**
	 * Checked rooms are linked and unchecked ones unlinked, so for the listed rooms the stored
	 * links end up matching the checkboxes.
	 */
	private void setRoomsPermission(User user, List<RoomPermission> allRoompermissions) {

		HomeRepository homeRepository = new HomeRepository();
		for (RoomPermission roomPermission : allRoompermissions) {
			CustomLog.print("room permission " + roomPermission.getRoom().getName() + " " + roomPermission.isChecked());
			if (roomPermission.isChecked())
				homeRepository.setUserToRoom(user, roomPermission.getRoom());
			else
				homeRepository.deleteUserToRoom(user, roomPermission.getRoom());
		}
		List<UserRoomLink> userRoomLinkList = homeRepository.getAllUserRoomLinkOfAUser(user);

		for (UserRoomLink link : userRoomLinkList) {

		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		((PermssionsExpandableAdapter) userPermissionRecyclerView.getAdapter()).onSaveInstanceState(outState);
	}

	/**
	 * Builds a single HomePermission for the current home, with one RoomPermission per room of
	 * that home. For example, if the home has rooms A, B and C and the user has a link to B, only
	 * B starts checked.
	 */
	private List<ParentListItem> generateCrimes(User user) {
		List<ParentListItem> parentListItems = new ArrayList<>();

		// With no user, links are looked up for a blank User instead.
		User user1 = user == null ? new User() : user;
		HomeRepository homeRepository = new HomeRepository();
		List<UserRoomLink> userRoomLinkList = homeRepository.getAllUserRoomLinkOfAUser(user1);
		List<Room> roomListAssignedForUser = new ArrayList<>();
		for (UserRoomLink userRoomLink : userRoomLinkList) {
			roomListAssignedForUser.add(userRoomLink.getRoom());
		}


		Home home = LoggedInUser.userHomeLink.getHome();
		HomePermission homePermission = new HomePermission();
		homePermission.setHome(home);
		List<Room> roomList = homeRepository.getRoomsOfHome(home);
		List<RoomPermission> roomPermissionList = new ArrayList<>();
		for (Room room : roomList) {
			RoomPermission roomPermission = new RoomPermission();
			roomPermission.setRoom(room);
			roomPermission.setIsChecked(false);
			for (Room room1 : roomListAssignedForUser) {
				// Rooms are matched by id, not by object, and links without a room are skipped.
				if (room1 != null && room.getId().equals(room1.getId())) {
					roomPermission.setIsChecked(true);
					break;
				}
			}
			roomPermissionList.add(roomPermission);
		}
		homePermission.setRoomPermissionList(roomPermissionList);
		parentListItems.add(homePermission);

		return parentListItems;
	}

	public User getUser() {
		return user;
	}

	/**
	 * Marks every home and room link of the user synced, then the user.
	 */
	@Override
	public void onApiCallSuccess(int reqId, JSONObject responseJson) throws JSONException {
		CustomLog.print("user Create Success");
		List<UserHomeLink> userHomeLinks = homeRepository.getAllUserHomeLinkOfAUser(user);
		List<UserRoomLink> userRoomLinks = homeRepository.getAllUserRoomLinkOfAUser(user);
		updateUserHomeLinksAndUserRoomLinks(userHomeLinks,userRoomLinks,true);
		updateDbAndUi(reqId,true);
	}

	@Override
	public void onApiCallFailure(int reqId, JSONObject responseJson) throws JSONException {
		new CustomToast(getActivity()).showToast("Sorry!","Data is not synced",Toast.LENGTH_SHORT);
		CustomLog.print("user Create fail");
		updateDbAndUi(reqId,false);
	}

	@Override
	public void onApiCallError(int reqId, VolleyError error) {
		CustomLog.print("user Create error");
		updateDbAndUi(reqId,false);
	}

	/**
	 * Request ids other than 1 change nothing.
	 */
	private void updateDbAndUi(int reqId, boolean isSynced){
		// request id 1 is the user create request
		if(reqId == 1){
			user.setIsSynced(isSynced);
			new UserRepository().updateUser(user);
		}
	}
}
