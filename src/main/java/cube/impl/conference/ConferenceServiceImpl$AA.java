package cube.impl.conference;

/**
 * No-op callback that keeps the owning service but ignores every call.
 */
class ConferenceServiceImpl$AA implements ConferenceServiceImpl$CallBack<Object> {

	final ConferenceServiceImpl conferenceService;

	ConferenceServiceImpl$AA(ConferenceServiceImpl conferenceService) {
		this.conferenceService = conferenceService;
	}

	@Override
	public void call(Object... args) {
	}
}
