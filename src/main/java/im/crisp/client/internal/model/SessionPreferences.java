// Stands in for the part of the Crisp chat SDK that is missing here: the preferences stored with a session.
package im.crisp.client.internal.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson keeps the requirements under "contact_requirements". The field stays null until it is set
 * or read from JSON, so callers of the getter must handle null.
 */
public final class SessionPreferences implements Serializable {
    @SerializedName("contact_requirements")
    private ContactRequirements contactRequirements;

    public ContactRequirements getContactRequirements() { return contactRequirements; }
    public void setContactRequirements(ContactRequirements cR) { contactRequirements = cR; }

    /**
     * Gson reads the flags from the keys "email" and "phone"; a missing key leaves its flag false.
     */
    public static final class ContactRequirements implements Serializable {
        @SerializedName("email")
        private boolean emailRequired;
        @SerializedName("phone")
        private boolean phoneRequired;

        public boolean isEmailRequired() { return emailRequired; }
        public void setEmailRequired(boolean flag) { emailRequired = flag; }
        public boolean isPhoneRequired() { return phoneRequired; }
        public void setPhoneRequired(boolean flag) { phoneRequired = flag; }

        /**
         * Clears both flags, which gives the same state as a fresh instance.
         */
        public void reset() {
            emailRequired = false;
            phoneRequired = false;
        }
    }
}
