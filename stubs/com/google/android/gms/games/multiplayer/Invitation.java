// Stand-in for a Play Games invitation to a real-time room, as the inbox screen returns it.
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

public class Invitation implements Parcelable {
    private final String mInvitationId;
    private final Participant mInviter;

    public Invitation(String invitationId, Participant inviter) {
        mInvitationId = invitationId;
        mInviter = inviter;
    }

    public String getInvitationId() {
        return mInvitationId;
    }

    public Participant getInviter() {
        return mInviter;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the id and the inviter's two ids are parcelled, while the real invitation also
        // carries its participants; a copy read back starts unconnected.
        dest.writeString(mInvitationId);
        dest.writeString(mInviter.getParticipantId());
        dest.writeString(mInviter.getPlayerId());
    }

    public static final Creator<Invitation> CREATOR = new Creator<Invitation>() {
        public Invitation createFromParcel(Parcel in) {
            return new Invitation(in.readString(), new Participant(in.readString(), in.readString()));
        }

        public Invitation[] newArray(int size) {
            return new Invitation[size];
        }
    };
}
