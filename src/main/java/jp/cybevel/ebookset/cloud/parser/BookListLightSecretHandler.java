package jp.cybevel.ebookset.cloud.parser;

import jp.cybevel.ebookset.cloud.data.EBookData;

/**
 * The light book list handler for secret mode: the codes go to the light secret code table.
 */
public class BookListLightSecretHandler extends BookListLightHandler
{
	public BookListLightSecretHandler()
	{
		// Same parsing as the normal list; only the target table differs.
		super(EBookData.getIns().getBookListLightSecretCodeTable());
	}
}
