/*
 * Contract for any object that can supply a text string on request.
 */
package unnamed;

public interface TextSource {

    public String getText();

}
