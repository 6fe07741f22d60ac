package jp.cybevel.ebookset.cloud.parser;

import java.util.HashMap;

import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.xml.sax.Attributes;

/**
 * SAX handler for the movie list: each movie's fields go into EBookData's movie list under its
 * idx, the idx into the idx list in reply order; the list's own uptime goes to setUptimeMovie.
 */
public class MovieHandler extends BaseHandler
{
	final String TAG = "MovieHandler";

	private HashMap<String, String> mMovie;

	public MovieHandler()
	{
		// The list is fetched again on each update, so it is replaced, not added to.
		EBookData.getIns().getMovieList().clear();
		EBookData.getIns().getMovieIdxList().clear();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		if (EBookData.MovieElement.movie.toString().equals(getName(localName, qName)))
		{
			// A new map per movie, because the movie list keeps a reference to each one.
			mMovie = new HashMap<String, String>();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		String name = getName(localName, qName);
		try
		{
			// Names that are not MovieElement values throw and the catch drops them, so only known
			// fields reach a movie's map.
			switch (EBookData.MovieElement.valueOf(name))
			{
			case movie:
				String idx = mMovie.get(EBookData.MovieElement.idx.toString());
				EBookData.getIns().getMovieList().put(idx, mMovie);
				// The idx list keeps reply order; a repeated idx is added to it twice.
				EBookData.getIns().getMovieIdxList().add(idx);
				// Null marks that later elements lie outside any movie, which is how the list's
				// own uptime is told apart.
				mMovie = null;
				break;

			default:
				// The uptime outside a movie is the list's own.
				if (mMovie != null)
				{
					mMovie.put(name, getText());
				}
				else if (EBookData.MovieElement.uptime.toString().equals(name))
				{
					EBookData.setUptimeMovie(getText());
				}
				break;
			}
			// Logged before the finally clears the text.
			EBookUtil.LogI(TAG, " END " + name + " " + mData.toString());
		}
		catch (Exception e)
		{
		}
		finally
		{
			mData.delete(0, mData.length());
		}
	}
}
