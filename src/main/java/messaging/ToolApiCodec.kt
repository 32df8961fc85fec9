package messaging

import codecs.DefaultCodec

// FlutterToolApi sends only standard values (Long, String, List, null), so the standard codec serves.
class ToolApiCodec : DefaultCodec()
