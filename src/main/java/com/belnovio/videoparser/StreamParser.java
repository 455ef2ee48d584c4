package com.belnovio.videoparser;

/**
 * The owner type of StreamInfo; nothing calls a member of it.
 */
final class StreamParser {
}
