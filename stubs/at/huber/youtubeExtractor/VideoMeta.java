// Replacement for the YouTube extractor library: a video's details.
package at.huber.youtubeExtractor;

public class VideoMeta {
    private final String title;

    VideoMeta(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
