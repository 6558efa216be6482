/*
 * Maps three-letter language codes to display names through one static HashMap that a static
 * initializer fills once, when the class loads. getLanguageDescription lowercases a non-empty key
 * and looks it up in that map, returning null when the key is empty or unknown. A test-only entry
 * point reads code and description pairs from a UTF-8 text file and puts them into the same shared
 * map, replacing any entry with the same key, so every later lookup sees the file's values. The
 * map is plain HashMap state shared by all callers, and the loader writes into it while lookups
 * read from it.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Holder for a code-to-name table: every member is static and the private constructor blocks
 * instances, so callers use it only through the static lookup and the test loader.
 */
public class BibLanguageSpecs
{
   /**
    * Keys are codes and values are display names; several codes share a name, for example "epo"
    * and "esp" both give "Esperanto", and "nno", "nob" and "nor" all give "Norwegian". The map is
    * never copied or wrapped, so entries added by the file loader live for the rest of the class's
    * life.
    */
   private static Map<String, String> languageMap = new HashMap<>();
   /**
    * Used only by the file loader, to report a read failure or a null file; the lookup path never
    * logs.
    */
   private static DestinyLogger logger = new DestinyLogger("BibLanguageSpecs",
                                                           BibLanguageSpecs.class);

   /**
    * Runs once, before any static method can run, so getLanguageDescription always sees the full
    * built-in table; entries from the file loader are added afterwards and replace built-in ones
    * with the same key.
    */
   static 
   {
      // The first item contains the BOM
      languageMap.put("\uFEFFaar", "Afar");
      // Because the first key starts with U+FEFF, a lookup of plain "aar" finds nothing; only a
      // key that carries that character first matches it. From here on every key is three
      // lowercase ASCII letters, which is the form the lookup produces after lowercasing.
      languageMap.put("abk", "Abkhaz");
      languageMap.put("ace", "Achinese");
      languageMap.put("ach", "Acoli");
      languageMap.put("ada", "Adangme");
      languageMap.put("ady", "Adygei");
      languageMap.put("afa", "Afroasiatic");
      languageMap.put("afh", "Afrihili");
      languageMap.put("afr", "Afrikaans");
      languageMap.put("ain", "Ainu");
      languageMap.put("ajm", "Aljamía");
      languageMap.put("aka", "Akan");
      languageMap.put("akk", "Akkadian");
      languageMap.put("alb", "Albanian");
      languageMap.put("ale", "Aleut");
      languageMap.put("alg", "Algonquian");
      languageMap.put("alt", "Altai");
      languageMap.put("amh", "Amharic");
      // Older or historical stages use a "Language, qualifier" value, as here and in "enm"
      // English, Middle, so callers get names that sort next to the modern language.
      languageMap.put("ang", "English, Old");
      languageMap.put("anp", "Angika");
      languageMap.put("apa", "Apache languages");
      languageMap.put("ara", "Arabic");
      languageMap.put("arc", "Aramaic");
      languageMap.put("arg", "Aragonese Spanish");
      languageMap.put("arm", "Armenian");
      languageMap.put("arn", "Mapuche");
      languageMap.put("arp", "Arapaho");
      languageMap.put("art", "Artificial");
      languageMap.put("arw", "Arawak");
      languageMap.put("asm", "Assamese");
      languageMap.put("ast", "Bable");
      languageMap.put("ath", "Athapascan");
      languageMap.put("aus", "Australian languages");
      languageMap.put("ava", "Avaric");
      languageMap.put("ave", "Avestan");
      languageMap.put("awa", "Awadhi");
      languageMap.put("aym", "Aymara");
      languageMap.put("aze", "Azerbaijani");
      languageMap.put("bad", "Banda languages");
      languageMap.put("bai", "Bamileke languages");
      languageMap.put("bak", "Bashkir");
      languageMap.put("bal", "Baluchi");
      languageMap.put("bam", "Bambara");
      languageMap.put("ban", "Balinese");
      languageMap.put("baq", "Basque");
      languageMap.put("bas", "Basa");
      languageMap.put("bat", "Baltic");
      languageMap.put("bej", "Beja");
      languageMap.put("bel", "Belarusian");
      languageMap.put("bem", "Bemba");
      languageMap.put("ben", "Bengali");
      languageMap.put("ber", "Berber");
      languageMap.put("bho", "Bhojpuri");
      languageMap.put("bih", "Bihari");
      languageMap.put("bik", "Bikol");
      languageMap.put("bin", "Edo");
      languageMap.put("bis", "Bislama");
      languageMap.put("bla", "Siksika");
      languageMap.put("bnt", "Bantu");
      languageMap.put("bos", "Bosnian");
      languageMap.put("bra", "Braj");
      languageMap.put("bre", "Breton");
      languageMap.put("btk", "Batak");
      languageMap.put("bua", "Buriat");
      languageMap.put("bug", "Bugis");
      languageMap.put("bul", "Bulgarian");
      languageMap.put("bur", "Burmese");
      languageMap.put("byn", "Bilin");
      languageMap.put("cad", "Caddo");
      languageMap.put("cai", "Central American Indian");
      languageMap.put("cam", "Khmer");
      languageMap.put("car", "Carib");
      languageMap.put("cat", "Catalan");
      languageMap.put("cau", "Caucasian");
      languageMap.put("ceb", "Cebuano");
      languageMap.put("cel", "Celtic");
      languageMap.put("cha", "Chamorro");
      languageMap.put("chb", "Chibcha");
      languageMap.put("che", "Chechen");
      languageMap.put("chg", "Chagatai");
      languageMap.put("chi", "Chinese");
      languageMap.put("chk", "Chuukese");
      languageMap.put("chm", "Mari");
      languageMap.put("chn", "Chinook jargon");
      languageMap.put("cho", "Choctaw");
      languageMap.put("chp", "Chipewyan");
      languageMap.put("chr", "Cherokee");
      languageMap.put("chu", "Church Slavic");
      languageMap.put("chv", "Chuvash");
      languageMap.put("chy", "Cheyenne");
      languageMap.put("cmc", "Chamic languages");
      languageMap.put("cop", "Coptic");
      languageMap.put("cor", "Cornish");
      languageMap.put("cos", "Corsican");
      languageMap.put("cpe", "Creoles and Pidgins, English-based");
      languageMap.put("cpf", "Creoles and Pidgins, French-based");
      languageMap.put("cpp", "Creoles and Pidgins, Portuguese-based");
      languageMap.put("cre", "Cree");
      languageMap.put("crh", "Crimean Tatar");
      languageMap.put("crp", "Creoles and Pidgins");
      languageMap.put("csb", "Kashubian");
      languageMap.put("cus", "Cushitic");
      languageMap.put("cze", "Czech");
      languageMap.put("dak", "Dakota");
      languageMap.put("dan", "Danish");
      languageMap.put("dar", "Dargwa");
      languageMap.put("day", "Dayak");
      languageMap.put("del", "Delaware");
      languageMap.put("den", "Slave");
      languageMap.put("dgr", "Dogrib");
      languageMap.put("din", "Dinka");
      languageMap.put("div", "Divehi");
      languageMap.put("doi", "Dogri");
      languageMap.put("dra", "Dravidian");
      languageMap.put("dsb", "Lower Sorbian");
      languageMap.put("dua", "Duala");
      languageMap.put("dum", "Dutch, Middle");
      languageMap.put("dut", "Dutch");
      languageMap.put("dyu", "Dyula");
      languageMap.put("dzo", "Dzongkha");
      languageMap.put("efi", "Efik");
      languageMap.put("egy", "Egyptian");
      languageMap.put("eka", "Ekajuk");
      languageMap.put("elx", "Elamite");
      languageMap.put("eng", "English");
      languageMap.put("enm", "English, Middle");
      languageMap.put("epo", "Esperanto");
      languageMap.put("esk", "Eskimo languages");
      languageMap.put("esp", "Esperanto");
      languageMap.put("est", "Estonian");
      languageMap.put("eth", "Ethiopic");
      languageMap.put("ewe", "Ewe");
      languageMap.put("ewo", "Ewondo");
      languageMap.put("fan", "Fang");
      languageMap.put("fao", "Faroese");
      languageMap.put("far", "Faroese");
      languageMap.put("fat", "Fanti");
      languageMap.put("fij", "Fijian");
      languageMap.put("fil", "Filipino");
      languageMap.put("fin", "Finnish");
      languageMap.put("fiu", "Finno-Ugrian");
      languageMap.put("fon", "Fon");
      languageMap.put("fre", "French");
      languageMap.put("fri", "Frisian");
      languageMap.put("frm", "French, Middle");
      languageMap.put("fro", "French, Old");
      languageMap.put("frr", "North Frisian");
      languageMap.put("frs", "East Frisian");
      languageMap.put("fry", "Frisian");
      languageMap.put("ful", "Fula");
      languageMap.put("fur", "Friulian");
      languageMap.put("gaa", "Gã");
      languageMap.put("gae", "Scottish Gaelix");
      languageMap.put("gag", "Galician");
      languageMap.put("gal", "Oromo");
      languageMap.put("gay", "Gayo");
      languageMap.put("gba", "Gbaya");
      languageMap.put("gem", "Germanic");
      languageMap.put("geo", "Georgian");
      languageMap.put("ger", "German");
      languageMap.put("gez", "Ethiopic");
      languageMap.put("gil", "Gilbertese");
      languageMap.put("gla", "Scottish Gaelic");
      languageMap.put("gle", "Irish");
      languageMap.put("glg", "Galician");
      languageMap.put("glv", "Manx");
      languageMap.put("gmh", "German, Middle High");
      languageMap.put("goh", "German, Old High");
      languageMap.put("gon", "Gondi");
      languageMap.put("gor", "Gorontalo");
      languageMap.put("got", "Gothic");
      languageMap.put("grb", "Grebo");
      languageMap.put("grc", "Greek, Ancient");
      languageMap.put("gre", "Greek, Modern");
      languageMap.put("grn", "Guarani");
      languageMap.put("gsw", "Swiss German");
      languageMap.put("gua", "Guarani");
      languageMap.put("guj", "Gujarati");
      languageMap.put("gwi", "Gwich'in");
      languageMap.put("hai", "Haida");
      languageMap.put("hat", "Haitian French Creole");
      languageMap.put("hau", "Hausa");
      languageMap.put("haw", "Hawaiian");
      languageMap.put("heb", "Hebrew");
      languageMap.put("her", "Herero");
      languageMap.put("hil", "Hiligaynon");
      languageMap.put("him", "Himachali");
      languageMap.put("hin", "Hindi");
      languageMap.put("hit", "Hittite");
      languageMap.put("hmn", "Hmong");
      languageMap.put("hmo", "Hiri Motu");
      languageMap.put("hsb", "Upper Sorbian");
      languageMap.put("hun", "Hungarian");
      languageMap.put("hup", "Hupa");
      languageMap.put("iba", "Iban");
      languageMap.put("ibo", "Igbo");
      languageMap.put("ice", "Icelandic");
      languageMap.put("ido", "Ido");
      languageMap.put("iii", "Sichuan Yi");
      languageMap.put("ijo", "Ijo");
      languageMap.put("iku", "Inuktitut");
      languageMap.put("ile", "Interlingue");
      languageMap.put("ilo", "Iloko");
      languageMap.put("ina", "Interlingua");
      languageMap.put("inc", "Indic");
      languageMap.put("ind", "Indonesian");
      languageMap.put("ine", "Indo-European");
      languageMap.put("inh", "Ingush");
      languageMap.put("int", "Interlingua");
      languageMap.put("ipk", "Inupiaq");
      languageMap.put("ira", "Iranian");
      languageMap.put("iri", "Irish");
      languageMap.put("iro", "Iroquoian");
      languageMap.put("ita", "Italian");
      languageMap.put("jav", "Javanese");
      languageMap.put("jbo", "Lojban");
      languageMap.put("jpn", "Japanese");
      languageMap.put("jpr", "Judeo-Persian");
      languageMap.put("jrb", "Judeo-Arabic");
      languageMap.put("kaa", "Kara-Kalpak");
      languageMap.put("kab", "Kabyle");
      languageMap.put("kac", "Kachin");
      languageMap.put("kal", "Kalâtdlisut");
      languageMap.put("kam", "Kamba");
      languageMap.put("kan", "Kannada");
      languageMap.put("kar", "Karen languages");
      languageMap.put("kas", "Kashmiri");
      languageMap.put("kau", "Kanuri");
      languageMap.put("kaw", "Kawi");
      languageMap.put("kaz", "Kazakh");
      languageMap.put("kbd", "Kabardian");
      languageMap.put("kha", "Khasi");
      languageMap.put("khi", "Khoisan");
      languageMap.put("khm", "Khmer");
      languageMap.put("kho", "Khotanese");
      languageMap.put("kik", "Kikuyu");
      languageMap.put("kin", "Kinyarwanda");
      languageMap.put("kir", "Kyrgyz");
      languageMap.put("kmb", "Kimbundu");
      languageMap.put("kok", "Konkani");
      languageMap.put("kom", "Komi");
      languageMap.put("kon", "Kongo");
      languageMap.put("kor", "Korean");
      languageMap.put("kos", "Kusaie");
      languageMap.put("kpe", "Kpelle");
      languageMap.put("krc", "Karachay-Balkar");
      languageMap.put("krl", "Karelian");
      languageMap.put("kro", "Kru");
      languageMap.put("kru", "Kurukh");
      languageMap.put("kua", "Kuanyama");
      languageMap.put("kum", "Kumyk");
      languageMap.put("kur", "Kurdish");
      languageMap.put("kus", "Kusaie");
      languageMap.put("kut", "Kootenai");
      languageMap.put("lad", "Ladino");
      languageMap.put("lah", "Lahndā");
      languageMap.put("lam", "Lamba");
      languageMap.put("lan", "Occitan");
      languageMap.put("lao", "Lao");
      languageMap.put("lap", "Sami");
      languageMap.put("lat", "Latin");
      languageMap.put("lav", "Latvian");
      languageMap.put("lez", "Lezgian");
      languageMap.put("lim", "Limburgish");
      languageMap.put("lin", "Lingala");
      languageMap.put("lit", "Lithuanian");
      languageMap.put("lol", "Mongo-Nkundu");
      languageMap.put("loz", "Lozi");
      languageMap.put("ltz", "Luxembourgish");
      languageMap.put("lua", "Luba-Lulua");
      languageMap.put("lub", "Luba-Katanga");
      languageMap.put("lug", "Ganda");
      languageMap.put("lui", "Luiseño");
      languageMap.put("lun", "Lunda");
      languageMap.put("luo", "Luo");
      languageMap.put("lus", "Lushai");
      languageMap.put("mac", "Macedonian");
      languageMap.put("mad", "Madurese");
      languageMap.put("mag", "Magahi");
      languageMap.put("mah", "Marshallese");
      languageMap.put("mai", "Maithili");
      languageMap.put("mak", "Makasar");
      languageMap.put("mal", "Malayalam");
      languageMap.put("man", "Mandingo");
      languageMap.put("mao", "Maori");
      languageMap.put("map", "Austronesian");
      languageMap.put("mar", "Marathi");
      languageMap.put("mas", "Masai");
      languageMap.put("max", "Manx");
      languageMap.put("may", "Malay");
      languageMap.put("mdf", "Moksha");
      languageMap.put("mdr", "Mandar");
      languageMap.put("men", "Mende");
      languageMap.put("mga", "Irish, Middle");
      languageMap.put("mic", "Micmac");
      languageMap.put("min", "Minangkabau");
      // Some codes stand for groups or special cases rather than one language, such as this one,
      // "mul", "und" and "zxx"; they come back as ordinary description strings, so a caller cannot
      // tell them apart from real language names without checking the code.
      languageMap.put("mis", "Miscellaneous languages");
      languageMap.put("mkh", "Mon-Khmer");
      languageMap.put("mla", "Malagasy");
      languageMap.put("mlg", "Malagasy");
      languageMap.put("mlt", "Maltese");
      languageMap.put("mnc", "Manchu");
      languageMap.put("mni", "Manipuri");
      languageMap.put("mno", "Manobo languages");
      languageMap.put("moh", "Mohawk");
      languageMap.put("mol", "Moldavian");
      languageMap.put("mon", "Mongolian");
      languageMap.put("mos", "Mooré");
      languageMap.put("mul", "Multiple languages");
      languageMap.put("mun", "Munda");
      languageMap.put("mus", "Creek");
      languageMap.put("mwl", "Mirandese");
      languageMap.put("mwr", "Marwari");
      languageMap.put("myn", "Mayan languages");
      languageMap.put("myv", "Erzya");
      languageMap.put("nah", "Nahuatl");
      languageMap.put("nai", "North American Indian");
      languageMap.put("nap", "Neapolitan Italian");
      languageMap.put("nau", "Nauru");
      languageMap.put("nav", "Navajo");
      languageMap.put("nbl", "Ndebele");
      languageMap.put("nde", "Ndebele");
      languageMap.put("ndo", "Ndonga");
      languageMap.put("nds", "Low German");
      languageMap.put("nep", "Nepali");
      languageMap.put("new", "Newari");
      languageMap.put("nia", "Nias");
      languageMap.put("nic", "Niger-Kordofanian");
      languageMap.put("niu", "Niuean");
      languageMap.put("nno", "Norwegian");
      languageMap.put("nob", "Norwegian");
      languageMap.put("nog", "Nogai");
      languageMap.put("non", "Old Norse");
      languageMap.put("nor", "Norwegian");
      languageMap.put("nqo", "N'Ko");
      languageMap.put("nso", "Northern Sotho");
      languageMap.put("nub", "Nubian languages");
      languageMap.put("nwc", "Newari, Old");
      languageMap.put("nya", "Nyanja");
      languageMap.put("nym", "Nyamwezi");
      languageMap.put("nyn", "Nyankole");
      languageMap.put("nyo", "Nyoro");
      languageMap.put("nzi", "Nzima");
      languageMap.put("oci", "Occitan");
      languageMap.put("oji", "Ojibwa");
      languageMap.put("ori", "Oriya");
      languageMap.put("orm", "Oromo");
      languageMap.put("osa", "Osage");
      languageMap.put("oss", "Ossetic");
      languageMap.put("ota", "Turkish, Ottoman");
      languageMap.put("oto", "Otomian languages");
      languageMap.put("paa", "Papuan");
      languageMap.put("pag", "Pangasinan");
      languageMap.put("pal", "Pahlavi");
      languageMap.put("pam", "Pampanga");
      languageMap.put("pan", "Panjabi");
      languageMap.put("pap", "Papiamento");
      languageMap.put("pau", "Palauan");
      languageMap.put("peo", "Old Persian");
      languageMap.put("per", "Persian");
      languageMap.put("phi", "Philippine");
      languageMap.put("phn", "Phoenician");
      languageMap.put("pli", "Pali");
      languageMap.put("pol", "Polish");
      languageMap.put("pon", "Ponape");
      languageMap.put("por", "Portuguese");
      languageMap.put("pra", "Prakrit languages");
      languageMap.put("pro", "Provençal");
      languageMap.put("pus", "Pushto");
      languageMap.put("que", "Quechua");
      languageMap.put("raj", "Rajasthani");
      languageMap.put("rap", "Rapanui");
      languageMap.put("rar", "Rarotongan");
      languageMap.put("roa", "Romance");
      languageMap.put("roh", "Raeto-Romance");
      languageMap.put("rom", "Romani");
      languageMap.put("rum", "Romanian");
      languageMap.put("run", "Rundi");
      languageMap.put("rup", "Aromanian");
      languageMap.put("rus", "Russian");
      languageMap.put("sad", "Sandawe");
      languageMap.put("sag", "Sango");
      languageMap.put("sah", "Yakut");
      languageMap.put("sai", "South American Indian");
      languageMap.put("sal", "Salishan languages");
      languageMap.put("sam", "Samaritan Aramaic");
      languageMap.put("san", "Sanskrit");
      languageMap.put("sao", "Samoan");
      languageMap.put("sas", "Sasak");
      languageMap.put("sat", "Santali");
      languageMap.put("scc", "Serbian");
      languageMap.put("scn", "Sicilian Italian");
      languageMap.put("sco", "Scots");
      languageMap.put("scr", "Croatian");
      languageMap.put("sel", "Selkup");
      languageMap.put("sem", "Semitic");
      languageMap.put("sga", "Irish, Old");
      languageMap.put("sgn", "Sign languages");
      languageMap.put("shn", "Shan");
      languageMap.put("sho", "Shona");
      languageMap.put("sid", "Sidamo");
      languageMap.put("sin", "Sinhalese");
      languageMap.put("sio", "Siouan");
      languageMap.put("sit", "Sino-Tibetan");
      languageMap.put("sla", "Slavic");
      languageMap.put("slo", "Slovak");
      languageMap.put("slv", "Slovenian");
      languageMap.put("sma", "Southern Sami");
      languageMap.put("sme", "Northern Sami");
      languageMap.put("smi", "Sami");
      languageMap.put("smj", "Lule Sami");
      languageMap.put("smn", "Inari Sami");
      languageMap.put("smo", "Samoan");
      languageMap.put("sms", "Skolt Sami");
      languageMap.put("sna", "Shona");
      languageMap.put("snd", "Sindhi");
      languageMap.put("snh", "Sinhalese");
      languageMap.put("snk", "Soninke");
      languageMap.put("sog", "Sogdian");
      languageMap.put("som", "Somali");
      languageMap.put("son", "Songhai");
      languageMap.put("sot", "Sotho");
      languageMap.put("spa", "Spanish");
      languageMap.put("srd", "Sardinian");
      languageMap.put("srn", "Sranan");
      languageMap.put("srr", "Serer");
      languageMap.put("ssa", "Nilo-Saharan");
      languageMap.put("sso", "Sotho");
      languageMap.put("ssw", "Swazi");
      languageMap.put("suk", "Sukuma");
      languageMap.put("sun", "Sundanese");
      languageMap.put("sus", "Susu");
      languageMap.put("sux", "Sumerian");
      languageMap.put("swa", "Swahili");
      languageMap.put("swe", "Swedish");
      languageMap.put("swz", "Swazi");
      languageMap.put("syc", "Syriac");
      languageMap.put("syr", "Syriac, Modern");
      languageMap.put("tag", "Tagalog");
      languageMap.put("tah", "Tahitian");
      languageMap.put("tai", "Tai");
      languageMap.put("taj", "Tajik");
      languageMap.put("tam", "Tamil");
      languageMap.put("tar", "Tatar");
      languageMap.put("tat", "Tatar");
      languageMap.put("tel", "Telugu");
      languageMap.put("tem", "Temne");
      languageMap.put("ter", "Terena");
      languageMap.put("tet", "Tetum");
      languageMap.put("tgk", "Tajik");
      languageMap.put("tgl", "Tagalog");
      languageMap.put("tha", "Thai");
      languageMap.put("tib", "Tibetan");
      languageMap.put("tig", "Tigré");
      languageMap.put("tir", "Tigrinya");
      languageMap.put("tiv", "Tiv");
      languageMap.put("tkl", "Tokelauan");
      languageMap.put("tlh", "Klingon");
      languageMap.put("tli", "Tlingit");
      languageMap.put("tmh", "Tamashek");
      languageMap.put("tog", "Tonga");
      languageMap.put("ton", "Tongan");
      languageMap.put("tpi", "Tok Pisin");
      languageMap.put("tru", "Truk");
      languageMap.put("tsi", "Tsimshian");
      languageMap.put("tsn", "Tswana");
      languageMap.put("tso", "Tsonga");
      languageMap.put("tsw", "Tswana");
      languageMap.put("tuk", "Turkmen");
      languageMap.put("tum", "Tumbuka");
      languageMap.put("tup", "Tupi languages");
      languageMap.put("tur", "Turkish");
      languageMap.put("tut", "Altaic");
      languageMap.put("tvl", "Tuvaluan");
      languageMap.put("twi", "Twi");
      languageMap.put("tyv", "Tuvinian");
      languageMap.put("udm", "Udmurt");
      languageMap.put("uga", "Ugaritic");
      languageMap.put("uig", "Uighur");
      languageMap.put("ukr", "Ukrainian");
      languageMap.put("umb", "Umbundu");
      // A caller that stores "und" gets the text "Undetermined", not null, so a null result means
      // only an empty key or a code missing from the map.
      languageMap.put("und", "Undetermined");
      languageMap.put("urd", "Urdu");
      languageMap.put("uzb", "Uzbek");
      languageMap.put("vai", "Vai");
      languageMap.put("ven", "Venda");
      languageMap.put("vie", "Vietnamese");
      languageMap.put("vol", "Volapük");
      languageMap.put("vot", "Votic");
      languageMap.put("wak", "Wakashan languages");
      languageMap.put("wal", "Wolayta");
      languageMap.put("war", "Waray");
      languageMap.put("was", "Washo");
      languageMap.put("wel", "Welsh");
      languageMap.put("wen", "Sorbian");
      languageMap.put("wln", "Walloon");
      languageMap.put("wol", "Wolof");
      languageMap.put("xal", "Oirat");
      languageMap.put("xho", "Xhosa");
      languageMap.put("yao", "Yao");
      languageMap.put("yap", "Yapese");
      languageMap.put("yid", "Yiddish");
      languageMap.put("yor", "Yoruba");
      languageMap.put("ypk", "Yupik languages");
      languageMap.put("zap", "Zapotec");
      languageMap.put("zbl", "Blissymbolics");
      languageMap.put("zen", "Zenaga");
      languageMap.put("zha", "Zhuang");
      languageMap.put("znd", "Zande languages");
      languageMap.put("zul", "Zulu");
      languageMap.put("zun", "Zuni");
      // Marks content with no language at all; like every other entry it is returned as-is by the
      // lookup.
      languageMap.put("zxx", "No linguistic content");
      languageMap.put("zza", "Zaza");
   }

   /**
    * Private so the class cannot be instantiated; all state lives in the static map.
    */
   private BibLanguageSpecs()
   {
      // does nothing.
   }

   /**
    * Returns the display name for a code, or null. Whatever StringHelper.isEmpty reports as empty,
    * including null, skips the lookup and yields null. Otherwise the key is lowercased and used as
    * is: "FRE" becomes "fre" and returns "French", while " eng" keeps its space and returns null
    * because the key is never trimmed. A two-letter code such as "en" also returns null, since the
    * built-in keys all have three letters.
    */
   public static String getLanguageDescription(String key)
   {
      String result = null;
      if (!StringHelper.isEmpty(key))
      {
         // Lowercasing is what lets mixed-case input match the lowercase keys; toLowerCase() here
         // uses the JVM default locale. Keys put in by the file loader are not lowercased, so a
         // file entry stored as "ENG" can never be reached through this method.
         key = key.toLowerCase();
         result = languageMap.get(key);
      }
      // Null means either an empty key or a code absent from the map; callers must handle null
      // before using the result as text.
      return result;
   }

   /*
    * TEST ONLY: loads language codes from the given file into the map.
    * Each line holds a code and its description separated by a space.
    */
   public static void TEST_ONLY_Load_fileIntoHash(String fileName)
   {
      // new File never returns null, so the loader's null-file branch is not reached from this
      // path; a null fileName makes the File constructor throw NullPointerException before any
      // reading starts.
      readLanguageCodesFromFile(new File(fileName));
   }

   /**
    * Parses one entry per line and writes it straight into the shared map, overwriting any
    * existing entry with the same key. Lines are processed in file order, so when a code appears
    * twice the later line wins. Only IOException is caught; a malformed line throws a runtime
    * exception that leaves the method after the finally block closes the reader, keeping whatever
    * entries were already put.
    */
   private static void readLanguageCodesFromFile(File file)
   {
      // Declared outside the try so the finally block can close it whether reading ends normally
      // or with an exception.
      BufferedReader reader = null;
      if (file != null)
      {
         try
         {
            // Java's UTF-8 decoding does not drop a leading byte-order mark, so if the file starts
            // with one, the first key read keeps U+FEFF in front of it, the same shape as the
            // first built-in key.
            reader = FileHelper.getNewBufferedReader(file, "UTF-8");
            String line = "";
            // The do-while reads until readLine returns null at end of stream; that final null
            // pass does no parsing and ends the loop, so the initial empty value of line is never
            // used.
            do
            {
               String[] words;
               line = reader.readLine();
               if (line != null)
               {
                  // Strips a two-character prefix: "- eng English" becomes "eng English". The
                  // second character is dropped whatever it is, so "-eng English" becomes "ng
                  // English", and a line that is just "-" makes substring(2) throw
                  // StringIndexOutOfBoundsException.
                  if (line.startsWith("-"))
                  {
                     line = line.substring(2, line.length());
                  }
                  // The limit of 2 splits only at the first space, so a multi-word description
                  // stays whole: "cpe Creoles and Pidgins, English-based" gives the key "cpe" and
                  // the full rest as the value. A line with no space, including an empty line,
                  // yields a single element, and reading words[1] then throws
                  // ArrayIndexOutOfBoundsException.
                  words = line.split(" ", 2);
                  // Only the description is trimmed, and only on the right; the key keeps its case
                  // and any characters before the first space, so "ENG English" is stored under
                  // "ENG" and "eng  English" stores a value with a leading space.
                  words[1] = StringHelper.trimRight(words[1]);
                  // put replaces the built-in entry for the same key, so a file line "eng Inglés"
                  // changes what every later caller of getLanguageDescription("eng") receives.
                  languageMap.put(words[0], words[1]);
               }
            } while (line != null);
         }
         catch (IOException ex)
         {
            // The exception is logged and not rethrown, so the caller gets no signal that loading
            // stopped; entries read before the failure stay in the map.
            logger.error("Error reading the language codes\n", ex);
         }
         finally
         {
            // Runs on success, on IOException and on a runtime exception from a bad line;
            // closeNoThrow keeps a close failure from replacing the original outcome.
            FileHelper.closeNoThrow(reader);
         }
      }
      else
      {
         // With a null file nothing is read and the map keeps only its current entries; the
         // message names languageCodes.txt no matter which file was requested.
         logger.error("Unable to find the languageCodes.txt file");
      }
   }


}
