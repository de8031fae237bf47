// Replacement for the YouTube extractor library: a stream's format.
package at.huber.youtubeExtractor;

public class Format {
    private final String ext;

    Format(String ext) {
        this.ext = ext;
    }

    public String getExt() {
        return ext;
    }
}
