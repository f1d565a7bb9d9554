package cube.service.conference;

/**
 * Result of a conference query; null when the conference does not exist.
 */
public interface QueryConferenceListener {

    public void onQueryConference(Conference conference);
}
